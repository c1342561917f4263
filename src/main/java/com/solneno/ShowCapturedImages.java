/*
 * Shows the images in the application's captured list in a three-column grid through ImageAdapter,
 * with a share button and a button that opens this app's store page. The ALBUM_IMAGE extra is
 * stored in the static isFromAlbum flag. That flag decides whether the adapter allows removal,
 * which menu is inflated, and whether reloadOptionMenu may switch on edit mode. The static
 * isEditModeOn flag shows the delete/done menu. Back while editing, deleting and sharing all reset
 * to normal mode and clear the shared captured list.
 */
package com.solneno;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.solneno.adapters.ImageAdapter;
import com.solneno.application.VideoImageApplication;
import com.solneno.model.FileUtils;
import com.solneno.model.Log;

import java.io.File;
import java.util.ArrayList;

public class ShowCapturedImages extends AppCompatActivity implements View.OnClickListener {
    private RecyclerView rvShowImages;
    /**
     * Static, so all instances share it. Each onCreate sets it again from the intent.
     */
    private static boolean isFromAlbum;
    private VideoImageApplication application;
    private ImageAdapter imageAdapter;
    /**
     * Set by reloadOptionMenu and cleared by back and reset. It chooses the menu when the screen
     * is not from the album.
     */
    public static boolean isEditModeOn = false;
    private AdView mAdView;
    InterstitialAd mInterstitialAd;

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_images);
        bindView();
        init();
        addListener();

        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // showInterstitial does nothing unless the ad is already loaded. The listener set in
        // showfulladd shows the ad once loading finishes.
        showfulladd();
        showInterstitial();
    }

    private void showfulladd () {
        mInterstitialAd = new InterstitialAd(ShowCapturedImages.this);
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

    private void showInterstitial () {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    private void bindView() {
        rvShowImages = (RecyclerView) findViewById(R.id.rvShowCapturedImages);
    }

    private void init() {

        application = VideoImageApplication.getApplication();

        //set action bar title
        getSupportActionBar().setTitle("Captured Image");

        imageAdapter = new ImageAdapter(this);


        // The intent must carry extras, otherwise getExtras returns null and this call throws. If
        // the key is missing, the flag is false.
        isFromAlbum = getIntent().getExtras().getBoolean("ALBUM_IMAGE");
        // Whether the adapter allows removing images follows whether this screen was opened as an
        // album.
        imageAdapter.isRemoveEnable = isFromAlbum;

        setUpImageRecyclerView();

    }

    public void setUpImageRecyclerView() {
        // A grid three columns wide.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(application, 3);
        rvShowImages.setLayoutManager(gridLayoutManager);
        rvShowImages.setItemAnimator(new DefaultItemAnimator());
        rvShowImages.setAdapter(imageAdapter);
    }

    private void addListener() {
        findViewById(R.id.btnShare).setOnClickListener(this);
        findViewById(R.id.btnMore).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnShare:
                loadShareImage();
                break;

            case R.id.btnMore:

                loadLike();

                break;
        }

    }

    private void loadLike() {
        try {
            // Opens the store page for this package. If no app handles the market scheme,
            // ActivityNotFoundException leads to a toast instead of a crash.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException exception) {
            Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // From the album, switch_menu is used. Otherwise menu_album_image is used only in edit
        // mode, and in any other case no items are added.
        if (isFromAlbum) {
            getMenuInflater().inflate(R.menu.switch_menu, menu);
        } else {
            if (isEditModeOn) {
                getMenuInflater().inflate(R.menu.menu_album_image, menu);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // While editing, back leaves edit mode and clears the captured list instead of closing the
        // screen.
        if (isEditModeOn) {
            isEditModeOn = false;
            imageAdapter.isEditModeOn = false;
            application.clearCapturedImageList();
            imageAdapter.notifyDataSetChanged();
            invalidateOptionsMenu();
        } else {
            super.onBackPressed();
        }

    }

    @SuppressLint("WrongConstant")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {

            case R.id.action_del_img:
                // Deletes each captured file and also drops its path from the album list.
                // Afterwards reset clears the captured list itself.
                for (int i = 0; i < application.mCapturedImageList.size(); i++) {
                    Log.logError("Delete Item : " + application.mCapturedImageList.get(i));
                    FileUtils.deleteFile(application.mCapturedImageList.get(i));
                    if (application.mAlbumFolderImageList.contains(application.mCapturedImageList.get(i))) {
                        application.mAlbumFolderImageList.remove(application.mCapturedImageList.get(i));
                    }
                }
                reset();
                break;


            case R.id.action_done:
                Intent intent = new Intent(application, MyCreation.class);
                // CLEAR_TOP removes the activities above an existing MyCreation, so the user
                // returns to that screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);

    }


    private void loadShareImage() {
        ArrayList<Uri> imageUri = new ArrayList<>();
        // Copies the paths into a new list of file URIs, so the reset below does not empty what
        // the intent carries.
        for (String path : application.mCapturedImageList) {
            imageUri.add(Uri.fromFile(new File(path)));
        }

        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND_MULTIPLE);

        sharingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUri);
        sharingIntent.setType("image/jpeg");

        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Adds this app's store link as text next to the images.
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());

        startActivity(Intent.createChooser(sharingIntent, "Share images..."));
        // The captured list is cleared as soon as the chooser starts, so the grid empties right
        // away.
        reset();
    }

    private void reset() {
        application.clearCapturedImageList();
        imageAdapter.isEditModeOn = false;
        isEditModeOn = false;
        invalidateOptionsMenu();
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing and returns false when opened from the album. Otherwise it turns on edit mode,
     * rebuilds the menu and returns true.
     */
    public boolean reloadOptionMenu() {
        if (isFromAlbum) return false;
        isEditModeOn = true;
        invalidateOptionsMenu();
        return true;
    }
}
