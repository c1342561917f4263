/*
 * Plays the video whose path is held by the shared application object, moves a progress bar along
 * with playback, and saves frames from that video as JPEG files. In manual mode, each capture tap
 * grabs the frame at the player's current position. In auto mode, a capture tap walks the whole
 * duration at the interval set on the snapping bar, shows a blocking progress dialog, and then
 * opens ShowCapturedImages. Every saved path is added to the application's captured-image list,
 * which the done menu item and the back-press check both read. Playback state is kept in
 * CURRENT_SEEK_VALUE and isVideoPlaying, and SeekBarUpdater keeps rescheduling itself once a
 * second while the video plays.
 */
package com.solneno;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.solneno.adapters.ImageAdapter;
import com.solneno.application.VideoImageApplication;
import com.solneno.model.FileUtils;
import com.solneno.model.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Activity : Preview Video And Display Image List
 */
public class ProcessVideoAvctivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, MediaPlayer.OnCompletionListener, CompoundButton.OnCheckedChangeListener {

    private VideoView vvPreview;
    private RelativeLayout rlPlayVideo;
    private ImageView ivVideoController, ivCaptureImage;
    private RecyclerView rvVideoImages;
    private VideoImageApplication application;
    private ImageAdapter imageAdapter;
    private SeekBar sbSnappingTime, sbVideoSeekTime;
    private TextView tvDisplaySeconds;
    private RelativeLayout rlAutoSnapLayout;
    private TextView tvVideoSeekTime;
    /**
     * Playback position in milliseconds, saved in onPause; 0 means no saved position. onResume
     * seeks to it, the play tap uses it once and clears it, and onCompletion resets it.
     */
    private int CURRENT_SEEK_VALUE = 0;
    private SwitchCompat swAutoSnap;
    /**
     * Mirrors the auto-snap switch. It picks GetAutoImage or GetImage on capture, hides the
     * options menu, and lets back leave without the confirm dialog.
     */
    private boolean isAutoModeSelected = false;
    /**
     * Decides whether a tap on the play area pauses or resumes playback.
     */
    private boolean isVideoPlaying = false;
    /**
     * A single shared instance, so that the removeCallbacks call in onCompletion can cancel the
     * updates that were posted with it.
     */
    private Runnable onEverySecond = new SeekBarUpdater();
    private AdView mAdView;
    InterstitialAd mInterstitialAd;

    @Override
    public View onCreateView(View view, String s, Context context, AttributeSet attributeSet) {
        return super.onCreateView(view, s, context, attributeSet);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindView looks up views, and bindView must run before init
        // and addListener, because both use the bound fields.
        setContentView(R.layout.activity_process_video);


        bindView();
        init();
        addListener();
        mAdView = (AdView) findViewById(R.id.adView);
        final AdRequest bannerRequest = new AdRequest.Builder().build();
        mAdView.loadAd(bannerRequest);
    }

        /**
         * Creates and loads an interstitial and shows it from onAdLoaded, so the show happens only
         * after the load finishes.
         */
        private void showfulladd () {

            mInterstitialAd = new InterstitialAd(ProcessVideoAvctivity.this);
            mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);

            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    showInterstitial();
                }
            });

        }


        /**
         * Shows the ad only if loading has finished. mInterstitialAd must already have been
         * created by showfulladd.
         */
        private void showInterstitial () {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        }

    /**
     * bind views
     */
    private void bindView() {
        vvPreview = (VideoView) findViewById(R.id.rvvVideoPreview);
        rlPlayVideo = (RelativeLayout) findViewById(R.id.rlPlayVideo);
        ivVideoController = (ImageView) findViewById(R.id.ivVideoController);
        rvVideoImages = (RecyclerView) findViewById(R.id.rvVideoImages);
        ivCaptureImage = (ImageView) findViewById(R.id.ivCapture);
        sbSnappingTime = (SeekBar) findViewById(R.id.sbSnappingTime);
        sbVideoSeekTime = (SeekBar) findViewById(R.id.sbVideoSeekTime);
        tvDisplaySeconds = (TextView) findViewById(R.id.tvTimer);
        rlAutoSnapLayout = (RelativeLayout) findViewById(R.id.rlAutoSnapLayout);
        swAutoSnap = (SwitchCompat) findViewById(R.id.swAutoSnap);
        tvVideoSeekTime = (TextView) findViewById(R.id.tvVideoSeekTime);

    }

    /**
     * Get Formatted Time String (seconds part, two digits)
     */
    private String getProgressTime(long currentTimestamp) {
        // Keeps only the seconds within the minute. For example, 1000 gives "01" and 20000 gives
        // "20", but 65000 would give "05".
        long second = (currentTimestamp / 1000) % 60;
        return String.format(Locale.ENGLISH, "%02d", second);
    }

    /**
     * init ui
     */
    private void init() {

        //set activty title
        getSupportActionBar().setTitle("Capture Images");

        //application instance
        application = VideoImageApplication.getApplication();
        // Prepares the image directory for this video before any capture can run.
        FileUtils.createImageDirectory(application.getVideoData().videoName);

        //for snapping range
        sbSnappingTime.setMax(20000);
        // The interval is in milliseconds, from 0 to 20000, with a default of 1 s.
        // onProgressChanged raises anything below 1000 back to 1000.
        sbSnappingTime.setProgress(1000);
        tvDisplaySeconds.setText(getProgressTime(sbSnappingTime.getProgress()));

        //for hiding thumb which I don't want to display
        sbVideoSeekTime.setThumb(null);

        // Playback starts here, before the user taps anything, so the play overlay starts hidden.
        setUpVideoView();
        setUpImageRecyclerView();
    }

    private void addListener() {
        rlPlayVideo.setOnClickListener(this);
        swAutoSnap.setOnCheckedChangeListener(this);
        vvPreview.setOnCompletionListener(this);
        ivCaptureImage.setOnClickListener(this);
        sbSnappingTime.setOnSeekBarChangeListener(this);
        sbVideoSeekTime.setOnSeekBarChangeListener(this);
    }

    public void setUpImageRecyclerView() {
        imageAdapter = new ImageAdapter(this);
        // A horizontal thumbnail strip for frames captured in manual mode.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(application, LinearLayoutManager.HORIZONTAL, false);
        rvVideoImages.setLayoutManager(linearLayoutManager);
        rvVideoImages.setItemAnimator(new DefaultItemAnimator());
        rvVideoImages.setAdapter(imageAdapter);
    }

    /**
     * show video view and start playing it
     */
    private void setUpVideoView() {
        // The listener is set before the path so that, once the video is prepared, the bar's
        // maximum equals the duration and the once-per-second updater begins.
        vvPreview.setOnPreparedListener(new VideoPreparedListener());
        vvPreview.setVideoPath(application.getVideoData().videoPath);
        vvPreview.requestFocus();
        vvPreview.start();
        isVideoPlaying = true;
        ivVideoController.setVisibility(View.GONE);
    }


    @SuppressLint("NewApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.switch_menu, menu);
        // Returning false keeps the menu from being shown, so the done item is hidden in auto
        // mode. onCheckedChanged calls invalidateOptionsMenu to run this check again.
        return !isAutoModeSelected;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            // Done needs at least one image in the shared captured list. Otherwise it only shows a
            // toast.
            if (application.mCapturedImageList.size() == 0) {
                Toast.makeText(application, "No snapped images found. Plaese snap first ", Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent(application, ShowCapturedImages.class);
                intent.putExtra("ALBUM_IMAGE", true);
                startActivity(intent);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.rlPlayVideo:

                // Pausing shows the overlay. Resuming first applies any position saved by onPause.
                if (isVideoPlaying) {
                    isVideoPlaying = false;
                    vvPreview.pause();
                    ivVideoController.setVisibility(View.VISIBLE);
                } else {

                    isVideoPlaying = true;
                    // A value of 0 means no saved position, so playback just continues from where
                    // the player is. A saved position is used once, then cleared.
                    if (CURRENT_SEEK_VALUE != 0) {
                        vvPreview.seekTo(CURRENT_SEEK_VALUE);
                        CURRENT_SEEK_VALUE = 0;
                    }
                    vvPreview.start();
                    // Restarts the progress updater, which stops rescheduling itself as soon as
                    // the player is no longer playing.
                    sbVideoSeekTime.postDelayed(onEverySecond, 1000);
                    ivVideoController.setVisibility(View.GONE);
                }
                break;
            case R.id.ivCapture:
                if (isAutoModeSelected) {
                    // Auto mode extracts frames over the whole video. Manual mode grabs only the
                    // current frame.
                    new GetAutoImage().execute();
                } else {
                    new GetImage().execute();
                }

                break;
        }
    }

    @SuppressLint("UseValueOf")
    private void createImage() {


        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();

        mediaMetadataRetriever.setDataSource(application.getVideoData().videoPath);
        // VideoView reports milliseconds, but getFrameAtTime takes microseconds. For example, 2500
        // ms becomes 2,500,000, and the same microsecond value names the file IMG_2500000.jpg.
        long currentPosition = vvPreview.getCurrentPosition() * 1000L;
        // OPTION_CLOSEST returns the frame nearest the given time, not the nearest sync frame.
        Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime(currentPosition, MediaMetadataRetriever.OPTION_CLOSEST);
        try {
            // The retriever is released before the file is written. Any IOException is only
            // printed, so the capture continues.
            mediaMetadataRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        saveImage(bitmap, currentPosition);

    }


    @Override
    protected void onPause() {
        super.onPause();
        isVideoPlaying = false;
        // Saves the position so that onResume and the next play tap can return to it.
        CURRENT_SEEK_VALUE = vvPreview.getCurrentPosition();
        ivVideoController.setVisibility(View.VISIBLE);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // A saved position of 0 is skipped. The value is not cleared here; the next play tap
        // clears it.
        if (CURRENT_SEEK_VALUE != 0) {
            vvPreview.seekTo(CURRENT_SEEK_VALUE);
        }
    }

    class VideoPreparedListener implements MediaPlayer.OnPreparedListener {

        @Override
        public void onPrepared(MediaPlayer mp) {
            // The maximum is the duration in milliseconds, so progress can be set directly from
            // getCurrentPosition.
            sbVideoSeekTime.setMax(mp.getDuration());
            sbVideoSeekTime.postDelayed(onEverySecond, 1000);
        }
    }

    class SeekBarUpdater implements Runnable {

        @Override
        public void run() {
            if (sbVideoSeekTime != null) {
                sbVideoSeekTime.setProgress(vvPreview.getCurrentPosition());
                // Shows the formatted time of the position just applied to the bar.
                tvVideoSeekTime.setText(application.getTimeForTrackFormat(sbVideoSeekTime.getProgress(), true));

            }
            // Reschedules itself only while playing, so pausing or reaching the end ends the loop.
            // A play tap or a seek drag starts it again.
            if (vvPreview.isPlaying()) {
                sbVideoSeekTime.postDelayed(onEverySecond, 1000);
            }
        }
    }

    /**
     * Reports whether a frame for this time already has a file on disk.
     */
    private boolean isImageExists(String newImagePath) {

        Log.logError("Checking --> " + newImagePath);
        File file = new File(newImagePath);
        return file.exists();
    }

    private void saveImage(Bitmap finalBitmap, long currentFrame) {
        // The file name comes from the frame time, so capturing the same time twice hits the
        // duplicate branch instead of overwriting the file.
        String imgPath = FileUtils.IMAGE_DIR.getAbsolutePath() + "/IMG_" + currentFrame + ".jpg";
        boolean isExists = isImageExists(imgPath);
        if (isExists) {
            // Posted to the UI thread because saveImage runs inside AsyncTask background work.
            runOnUiThread(new DuplicateImageToast());
        } else {

            Log.logError("New Image " + imgPath + "Is Not Exists");

            File file = new File(imgPath);
            if (file.exists()) file.delete();
            FileOutputStream out = null;
            try {
                // If the file cannot be opened, the method returns before the path is recorded.
                out = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            }

            //add image path to currently haved captured image
            application.addCapturedImage(imgPath);
            // JPEG at quality 90. flush and close follow in separate try blocks, so a failed flush
            // still leads to a close.
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            try {
                out.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }


            // On KitKat and later, the single file is broadcast for the media scanner. Older
            // versions get a MEDIA_MOUNTED broadcast with the file URI instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(file);
                mediaScanIntent.setData(contentUri);
                application.sendBroadcast(mediaScanIntent);
            } else {
                application.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(file)));
            }

        }

    }

    @Override
    public void onBackPressed() {
        // Asks for confirmation only when images exist and the mode is manual. Choosing Yes clears
        // the list through ConfirmExitListener; Stay Here just closes the dialog.
        if (application.mCapturedImageList.size() != 0) {
            if (!isAutoModeSelected) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Are You Sure ?");
                builder.setMessage("Moving back will erase all your currenty captured images");
                builder.setPositiveButton("Yes", new ConfirmExitListener());
                builder.setNegativeButton("Stay Here", null);
                builder.show();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        if (seekBar.getId() == R.id.sbSnappingTime) {
            tvDisplaySeconds.setText(getProgressTime(sbSnappingTime.getProgress()));
            // Sets a floor of 1000 ms on the interval. The setProgress call runs this callback
            // again with 1000, which passes the check. A positive interval also makes sure the
            // loop in GetAutoImage moves forward.
            if (progress <= 999) {
                sbSnappingTime.setProgress(1000);
            }
        }

        // Only user drags seek the video. The updater's own setProgress calls arrive with fromUser
        // false, so they do not feed back into seekTo.
        if (seekBar.getId() == R.id.sbVideoSeekTime && fromUser) {
            vvPreview.seekTo(progress);
            // Reschedules the updater so the label follows the new position.
            sbVideoSeekTime.postDelayed(onEverySecond, 1000);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Resets the play state and the saved position, and cancels pending updates posted with
        // onEverySecond.
        isVideoPlaying = false;
        ivVideoController.setVisibility(View.VISIBLE);
        CURRENT_SEEK_VALUE = 0;
        sbVideoSeekTime.removeCallbacks(onEverySecond);

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Swaps the thumbnail strip for the auto-snap controls, and back again.
        // invalidateOptionsMenu reruns onCreateOptionsMenu so the done item matches the new mode.
        isAutoModeSelected = isChecked;
        if (isAutoModeSelected) {
            rvVideoImages.setVisibility(View.INVISIBLE);
            rlAutoSnapLayout.setVisibility(View.VISIBLE);
        } else {
            rvVideoImages.setVisibility(View.VISIBLE);
            rlAutoSnapLayout.setVisibility(View.INVISIBLE);
        }
        invalidateOptionsMenu();

    }

    class ConfirmExitListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Clears the shared captured list before closing this screen.
            application.removeAllCapturedImageList();
            finish();
        }
    }


    /**
     * Grabs the current frame off the main thread, then refreshes the thumbnail strip on the UI
     * thread.
     */
    public class GetImage extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            createImage();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            imageAdapter.notifyDataSetChanged();
        }
    }

    class DuplicateImageToast implements Runnable {


        @Override

        public void run() {

            Toast.makeText(application, "This Image Already Exists", Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Extracts images over the whole video at the selected interval (Auto capture range Mode)
     */
    public class GetAutoImage extends AsyncTask<Void, Void, Void> {
        private ProgressDialog mDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDialog = new ProgressDialog(ProcessVideoAvctivity.this);
            // Shows the interval through getProgressTime, so a 20000 ms interval is shown as "20".
            mDialog.setMessage("Please Wait...\nExtracting images on every " + getProgressTime(sbSnappingTime.getProgress()) + " Secs.");
            mDialog.setCancelable(false);
            mDialog.setIndeterminate(true);
            mDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            FileUtils.createImageDirectory(application.getVideoData().videoName);
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(application.getVideoData().videoPath);
            // The duration is in milliseconds, the same unit as the snapping bar.
            int duration = vvPreview.getDuration();
            int snapInterval = sbSnappingTime.getProgress();
            // For example, a duration of 5000 with an interval of 2000 gives i = 0, 2000 and 4000:
            // three frames and files IMG_0, IMG_2000 and IMG_4000.
            for (long i = 0; i < duration; i += snapInterval) {
                Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime(i * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
                // Here the file name uses the millisecond value i, while the frame is fetched at
                // i*1000 microseconds.
                saveImage(bitmap, i);
            }
            try {
                mediaMetadataRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The dialog is dismissed on the UI thread. Then the captured images screen opens with
            // ALBUM_IMAGE set to true.
            mDialog.dismiss();

            Intent intent = new Intent(application, ShowCapturedImages.class);
            intent.putExtra("ALBUM_IMAGE", true);
            startActivity(intent);

        }
    }


}
