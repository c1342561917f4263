/*
 * Robolectric tests of the capture screen, reached from the launcher through Choose Video. Setup
 * lists two videos in one album, creates from the default selection, registers fake frames at 0, 1
 * and 2 seconds, and keeps the preview, the strip of captures and the shared application. The
 * tests compare its mCapturedImageList with the files under APP_DIRECTORY/a.mp4. captureAt seeks,
 * taps capture, then polls until the adapter count and the laid-out children both reach the
 * expected number, because a capture finishes asynchronously.
 */
package com.solneno;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.solneno.application.VideoImageApplication;
import com.solneno.model.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3, 4 and 5: capture frames by hand or at an interval, then finish or leave. */
@RunWith(RobolectricTestRunner.class)
public class CaptureTest {
    private ActivityController<ProcessVideoAvctivity> controller;
    private ProcessVideoAvctivity activity;
    private VideoView preview;
    private RecyclerView strip;
    private String videoPath;
    private VideoImageApplication application;

    @Before
    public void openFromChooseVideo() throws Exception {
        AppDriver.device("Movies", "a.mp4", 3000L, "Movies", "b.mp4", 4000L);
        ChooseVideoActivity chooser = AppDriver.open(R.id.btnChooseVideo, ChooseVideoActivity.class).get();
        shadowOf(chooser).clickMenuItem(R.id.create_rev_video);
        controller = AppDriver.next(chooser, ProcessVideoAvctivity.class);
        activity = controller.get();
        application = VideoImageApplication.getApplication();
        // image() below assumes the default selection is a.mp4, the first video of the album.
        videoPath = application.getVideoData().videoPath;
        preview = activity.findViewById(R.id.rvvVideoPreview);
        strip = activity.findViewById(R.id.rvVideoImages);
        Bitmap frame = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        for (long ms = 0; ms < 3000; ms += 1000) {
            // Frame times are in microseconds, so 1000 ms is registered as 1,000,000.
            ShadowMediaMetadataRetriever.addFrame(videoPath, ms * 1000, frame);
        }
    }

    private File image(String name) {
        // image("") resolves to the video's output folder itself, which list() counts.
        return new File(new File(FileUtils.APP_DIRECTORY, "a.mp4"), name);
    }

    private void captureAt(int ms, int expectedImages) throws InterruptedException {
        preview.seekTo(ms);
        activity.findViewById(R.id.ivCapture).performClick();
        // Waiting for the laid-out children as well means AppDriver.item can then reach each strip
        // position.
        AppDriver.waitUntil(() -> strip.getAdapter().getItemCount() == expectedImages
                && strip.getChildCount() == expectedImages);
    }

    @Test
    public void captureByHandSavesFramesOnceAndRemovesOne() throws Exception {
        captureAt(1000, 1);
        captureAt(2000, 2);
        // Hand captures are named by frame time in microseconds: a seek to 1000 ms gives
        // IMG_1000000.jpg.
        assertTrue(image("IMG_1000000.jpg").length() > 0);
        assertTrue(image("IMG_2000000.jpg").length() > 0);

        // The preview is still at 2000 ms, so this third tap is a duplicate. It only toasts, and
        // neither the list nor the folder grows.
        activity.findViewById(R.id.ivCapture).performClick();
        AppDriver.waitUntil(() -> "This Image Already Exists".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, application.mCapturedImageList.size());
        assertEquals(2, image("").list().length);

        // Removing position 0 deletes IMG_2000000.jpg, which shows that the strip puts the newest
        // capture first.
        AppDriver.item(strip, 0).findViewById(R.id.ivRemoveImage).performClick();
        assertFalse(image("IMG_2000000.jpg").exists());
        assertEquals(1, application.mCapturedImageList.size());
        assertTrue(application.mCapturedImageList.get(0).endsWith("IMG_1000000.jpg"));

        // With the folder deleted, a capture at 0 ms must leave the list at its one entry.
        FileUtils.deleteFile(image("").getPath());
        preview.seekTo(0);
        activity.findViewById(R.id.ivCapture).performClick();
        // The serial executor runs tasks one at a time in order, so this latch releases only after
        // any capture task queued ahead of it has finished.
        CountDownLatch captured = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(captured::countDown);
        captured.await();
        assertEquals(1, application.mCapturedImageList.size());
    }

    @Test
    public void previewPlaysPausesAndSeekBarFollowsAndSeeks() throws Exception {
        // MediaInfo(3000, 0) gives the clip a 3000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(videoPath), new ShadowMediaPlayer.MediaInfo(3000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(videoPath);
        player.prepare();
        // Firing the preview's prepared listener directly lets the activity size the seek bar from
        // the 3000 ms duration.
        shadowOf(preview).getOnPreparedListener().onPrepared(player);
        SeekBar seekBar = activity.findViewById(R.id.sbVideoSeekTime);
        assertEquals(3000, seekBar.getMax());

        preview.seekTo(2000);
        // Idling one second of looper time lets the periodic position update run, so 2000 ms shows
        // as progress 2000 and "00:02".
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2000, seekBar.getProgress());
        assertEquals("00:02", ((TextView) activity.findViewById(R.id.tvVideoSeekTime)).getText().toString());

        controller.pause().resume();
        activity.findViewById(R.id.rlPlayVideo).performClick();
        assertTrue(preview.isPlaying());
        // The seek happens while playing; after a pause and a resume the position must still be
        // 2500, and the play overlay hides again.
        preview.seekTo(2500);
        activity.findViewById(R.id.rlPlayVideo).performClick();
        assertFalse(preview.isPlaying());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivVideoController).getVisibility());
        activity.findViewById(R.id.rlPlayVideo).performClick();
        assertTrue(preview.isPlaying());
        assertEquals(2500, preview.getCurrentPosition());
        assertEquals(View.GONE, activity.findViewById(R.id.ivVideoController).getVisibility());

        // A user-driven progress change (fromUser true) seeks the preview to that value.
        activity.onProgressChanged(seekBar, 1500, true);
        assertEquals(1500, preview.getCurrentPosition());
    }

    @Test
    public void trackTimeShowsHoursOnlyWhenThereAreAny() {
        // 3725000 ms is 1 h 2 min 5 s. 125000 ms drops the hours when the flag is true but keeps
        // "00" when it is false.
        assertEquals("01:02:05", application.getTimeForTrackFormat(3725000, true));
        assertEquals("02:05", application.getTimeForTrackFormat(125000, true));
        assertEquals("00:02:05", application.getTimeForTrackFormat(125000, false));
    }

    @Test
    public void autoModeCapturesEveryIntervalThenShowsImages() throws Exception {
        // Turning auto snap on hides the strip, shows the interval layout and leaves the activity
        // without an options menu.
        activity.findViewById(R.id.swAutoSnap).performClick();
        assertEquals(View.INVISIBLE, strip.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlAutoSnapLayout).getVisibility());
        assertFalse(activity.onCreateOptionsMenu(new RoboMenu(activity)));

        SeekBar interval = activity.findViewById(R.id.sbSnappingTime);
        // 20000 ms shows as "20". A value of 400 is raised to the 1000 ms floor and shows as "01".
        interval.setProgress(20000);
        assertEquals("20", ((TextView) activity.findViewById(R.id.tvTimer)).getText().toString());
        interval.setProgress(400);
        assertEquals(1000, interval.getProgress());
        assertEquals("01", ((TextView) activity.findViewById(R.id.tvTimer)).getText().toString());

        // With a 3000 ms duration and a 1000 ms interval, frames are taken at 0, 1000 and 2000.
        // Auto captures are named in milliseconds (IMG_1000.jpg), not microseconds like hand
        // captures.
        shadowOf(preview).setDuration(3000);
        activity.findViewById(R.id.ivCapture).performClick();
        // A dialog stays up while the interval capture runs, then ShowCapturedImages opens by
        // itself.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        AppDriver.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowCapturedImages.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("ALBUM_IMAGE", false));
        assertEquals(3, application.mCapturedImageList.size());
        for (String name : new String[]{"IMG_0.jpg", "IMG_1000.jpg", "IMG_2000.jpg"}) {
            assertTrue(name, image(name).exists());
        }

        // After an auto run, back finishes at once without asking, dismisses the dialog and keeps
        // all three files.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(3, image("").list().length);
    }

    @Test
    public void doneNeedsCapturesAndBackAsksBeforeDeletingThem() throws Exception {
        // Done with no captures only shows a toast and starts nothing.
        shadowOf(activity).clickMenuItem(R.id.action_done);
        assertEquals("No snapped images found. Plaese snap first ", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        captureAt(1000, 1);
        captureAt(2000, 2);
        shadowOf(activity).clickMenuItem(R.id.action_done);
        ShowCapturedImages shown = AppDriver.next(activity, ShowCapturedImages.class).get();
        assertTrue(shown.getIntent().getBooleanExtra("ALBUM_IMAGE", false));
        // A long press on an image opened with ALBUM_IMAGE true leaves mCapturedImageList at 2.
        AppDriver.item(shown.findViewById(R.id.rvShowCapturedImages), 0).findViewById(R.id.ivCapturedImage).performLongClick();
        assertEquals(2, application.mCapturedImageList.size());

        // Back with captures pending asks first. The activity finishes only after the positive
        // button, which empties both the list and the folder.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(activity.isFinishing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertTrue(activity.isFinishing());
        assertEquals(0, application.mCapturedImageList.size());
        assertEquals(0, image("").list().length);
    }
}
