/*
 * Robolectric tests of the video chooser reached from the launcher. Setup lists three videos in
 * two albums, giving one tab per album. The grid shows the current album's videos with a selection
 * mark, the preview plays the chosen video, and the choice is stored in the application's
 * VideoData that create reads. A separate test measures VideoThumbLayout, which keeps a 174:102
 * thumbnail inside the space it is given.
 */
package com.solneno;

import android.support.design.widget.TabLayout;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ImageView;
import android.widget.VideoView;

import com.solneno.application.VideoImageApplication;
import com.solneno.views.VideoThumbLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: choose a video in its album's grid, preview it, and go on to capture. */
@RunWith(RobolectricTestRunner.class)
public class ChooseVideoTest {
    private ChooseVideoActivity activity;
    private RecyclerView grid;

    @Before
    public void openFromLauncher() throws Exception {
        // Movies gets two videos and Camera one, so tab 0 lists 2 and tab 1 lists 1.
        AppDriver.device("Movies", "a.mp4", 4000L, "Movies", "b.mp4", 3000L, "Camera", "c.mp4", 5000L);
        activity = AppDriver.open(R.id.btnChooseVideo, ChooseVideoActivity.class).get();
        grid = activity.findViewById(R.id.rvVideos);
    }

    private int mark(int position) {
        return AppDriver.item(grid, position).findViewById(R.id.ivSelectedVideo).getVisibility();
    }

    /**
     * Drawables don't compare by value, but ones from the same resource share a ConstantState, so
     * comparing those tells which icon is shown.
     */
    private boolean shows(int drawable) {
        ImageView playPause = activity.findViewById(R.id.ivPlayPause);
        return playPause.getDrawable().getConstantState()
                == activity.getResources().getDrawable(drawable).getConstantState();
    }

    @Test
    public void chooseTapPreviewSwitchAlbumAndCreate() throws Exception {
        VideoView preview = activity.findViewById(R.id.vvPlayVideo);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(2, grid.getAdapter().getItemCount());
        // The first video of the opening album is preselected.
        assertEquals(View.VISIBLE, mark(0));
        assertEquals(View.GONE, mark(1));
        // Thumbnails load asynchronously, so the test waits until position 1 holds the rounded
        // bitmap.
        AppDriver.waitUntil(() -> ((ImageView) AppDriver.item(grid, 1).findViewById(R.id.ivVideoPreview))
                .getDrawable() instanceof RoundedBitmapDrawable);

        // A tap moves the mark, stores the video in VideoData and starts playing it.
        AppDriver.item(grid, 1).performClick();
        AppDriver.idle();
        assertEquals("b.mp4", VideoImageApplication.getApplication().getVideoData().videoName);
        assertTrue(shadowOf(preview).getVideoPath().endsWith("b.mp4"));
        assertEquals(View.GONE, mark(0));
        assertEquals(View.VISIBLE, mark(1));

        assertTrue(preview.isPlaying() && shows(R.drawable.pause_video_small));
        // Tapping the video frame toggles playback and swaps the icon between play and pause.
        activity.findViewById(R.id.flVideoView).performClick();
        assertFalse(preview.isPlaying());
        assertTrue(shows(R.drawable.play_video_small));
        activity.findViewById(R.id.flVideoView).performClick();
        assertTrue(preview.isPlaying() && shows(R.drawable.pause_video_small));

        TabLayout tabs = activity.findViewById(R.id.tab);
        assertEquals(2, tabs.getTabCount());
        // Switching tabs reloads the grid with Camera's single video and no mark on it. The
        // previous choice holds until the tap below.
        tabs.getTabAt(1).select();
        AppDriver.idle();
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, mark(0));
        AppDriver.item(grid, 0).performClick();
        assertEquals("c.mp4", VideoImageApplication.getApplication().getVideoData().videoName);

        shadowOf(activity).clickMenuItem(R.id.create_rev_video);
        AppDriver.next(activity, ProcessVideoAvctivity.class);
    }

    @Test
    public void createWithoutVideoPathShowsSnackbar() {
        // A null path stops create, so a Snackbar appears and no activity starts.
        VideoImageApplication.getApplication().getVideoData().videoPath = null;
        shadowOf(activity).clickMenuItem(R.id.create_rev_video);
        AppDriver.idle();
        assertTrue(AppDriver.shows(activity.getWindow().getDecorView(), "You must select one video"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void thumbnailKeeps174To102InsideTheSpaceGiven() {
        VideoThumbLayout thumb = new VideoThumbLayout(activity);
        // At width 348 the height is 348 × 102 / 174 = 204, which fits under 1000.
        thumb.measure(MeasureSpec.makeMeasureSpec(348, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST));
        assertEquals(348, thumb.getMeasuredWidth());
        assertEquals(204, thumb.getMeasuredHeight());
        // When height is capped at 100, the width shrinks instead: 100 × 174 / 102 ≈ 170.6, which
        // becomes 170.
        thumb.measure(MeasureSpec.makeMeasureSpec(348, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(100, MeasureSpec.AT_MOST));
        assertEquals(170, thumb.getMeasuredWidth());
        assertEquals(100, thumb.getMeasuredHeight());

        View shown = AppDriver.item(grid, 0).findViewById(R.id.ivVideoPreview);
        assertTrue(shown.getMeasuredWidth() > 0);
        // The real grid cell keeps the same ratio, computed with integer division.
        assertEquals(shown.getMeasuredWidth() * 102 / 174, shown.getMeasuredHeight());
    }
}
