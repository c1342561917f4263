/*
 * Lets the user pick a video from the albums held by the shared VideoImageApplication: each album
 * title becomes a tab, the selected album's videos fill a three-column grid, and the application's
 * current video plays in a VideoView with a play/pause icon. init makes the first album and its
 * first video the default before building the tabs, and selecting a tab rebuilds the adapter for
 * that album. isVideoPlaying and CURRENT_SEEK_VALUE are shared by the tap handler, completion,
 * onPause and onResume to keep the icon and position in step. The create menu item moves on to
 * ProcessVideoAvctivity once a video path is set.
 */
package com.solneno;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.solneno.adapters.VideoAlbumAdapter;
import com.solneno.application.VideoImageApplication;
import com.solneno.model.Log;

import java.util.ArrayList;

public class ChooseVideoActivity extends AppCompatActivity implements
		TabLayout.OnTabSelectedListener, View.OnClickListener,
		MediaPlayer.OnCompletionListener {

	private TabLayout tabLayout;
	private String sel_Album;
	private RecyclerView recyclerView;
	private VideoAlbumAdapter videoAlbumAdapter;
	private int CURRENT_TAB_POSITION;
	private VideoView vvPlayVideo;
	private VideoImageApplication application;
	private LinearLayout llMainView;
	private RelativeLayout rlVideoView;
	/**
	 * Playback position in milliseconds saved on pause; 0 means nothing has been saved.
	 */
	private int CURRENT_SEEK_VALUE = 0;
	private ImageView ivPlayPause;
	private boolean isVideoPlaying = false;
	private AdView mAdView;
	InterstitialAd mInterstitialAd;

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	@Override
	public View onCreateView(View parent, String name, Context context,
			AttributeSet attrs) {
		return super.onCreateView(parent, name, context, attrs);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_videos);
        // bindView must run before init and addListener, because both use the views it looks up.
        showfulladd();
		bindView();
		init();
		addListener();
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
	}
	/**
	 * Starts loading an interstitial and shows it from onAdLoaded, so it appears as soon as
	 * loading ends instead of at a fixed point.
	 */
	private void showfulladd() {
        // Create the InterstitialAd and set the adUnitId.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId( getString(R.string.interstitial_full_screen));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showInterstitial();
            }
        });
    }

    // Shows the interstitial only once it has finished loading.
    private void showInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }
	private void bindView() {
		tabLayout = (TabLayout) findViewById(R.id.tab);
		recyclerView = (RecyclerView) findViewById(R.id.rvVideos);
		vvPlayVideo = (VideoView) findViewById(R.id.vvPlayVideo);
		llMainView = (LinearLayout) findViewById(R.id.llMainView);
		rlVideoView = (RelativeLayout) findViewById(R.id.flVideoView);
		ivPlayPause = (ImageView) findViewById(R.id.ivPlayPause);
	}

	/**
	 * Expects at least one album title and a non-empty video list for the first album, since both
	 * are read with get(0).
	 */
	private void init() {
		getSupportActionBar().setTitle("Choose Video");

		application = VideoImageApplication.getApplication();
		ArrayList<String> selectedFolderList = application
				.getAllAlbumTitels();
		sel_Album = selectedFolderList.get(0);
		application.setSelectedFolderId(sel_Album);
		application.setVideoData(application.getAlbumWiseVideoList()
				.get(sel_Album).get(0));
		// Tabs are added in the same order as getAllAlbumTitels, so a tab's position indexes that
		// list in onTabSelected. The tab listener is attached later in addListener, so the first
		// tab's selection here does not trigger onTabSelected, and setUpAlbum is called directly
		// instead.
		for (int i = 0; i < application.getAllAlbumTitels().size(); i++) {
			tabLayout.addTab(tabLayout.newTab().setText(
					application.getAllAlbumTitels().get(i)));
		}

		setUpAlbum();
		setUpVideoView();
	}

	/**
	 * Plays the application's current video from the start and shows the pause icon, so the next
	 * tap on the video area takes the pause branch of onClick.
	 */
	public void setUpVideoView() {
		vvPlayVideo.setVideoPath(application.getVideoData().videoPath);
		vvPlayVideo.requestFocus();
		vvPlayVideo.start();
		isVideoPlaying = true;
		ivPlayPause
				.setImageDrawable(getResources().getDrawable(
						R.drawable.pause_video_small));
	}

	private void addListener() {
		tabLayout.setOnTabSelectedListener(this);
		rlVideoView.setOnClickListener(this);
		vvPlayVideo.setOnCompletionListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.new_create_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.create_rev_video){
			// Only proceeds when the application's selected video has a path; otherwise it asks
			// the user to choose one.
			if (application.getVideoData().videoPath != null) {
				Log.logError("Your Video Name is:"+application.getVideoData().videoName);
				Intent intent = new Intent(application,
						ProcessVideoAvctivity.class);
				startActivity(intent);
			} else {
				Snackbar.make(llMainView, "You must select one video",
						Snackbar.LENGTH_SHORT).show();
			}
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Builds a new adapter each time from the application's selected folder and its
	 * album-to-videos map, so a tab change replaces the grid contents.
	 */
	private void setUpAlbum() {
		videoAlbumAdapter = new VideoAlbumAdapter(this,
				application.getSelectedFolderId(),
				application.getAlbumWiseVideoList());
		recyclerView.setLayoutManager(new GridLayoutManager(application, 3));
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setAdapter(videoAlbumAdapter);
	}

	@Override
	public void onTabSelected(TabLayout.Tab tab) {
		// The position matches the title list because the tabs were added in that list's order.
		CURRENT_TAB_POSITION = tab.getPosition();
		sel_Album = application.getAllAlbumTitels().get(CURRENT_TAB_POSITION);
		application.setSelectedFolderId(sel_Album);
		setUpAlbum();

	}

	@Override
	public void onTabUnselected(TabLayout.Tab tab) {
	}

	@Override
	public void onTabReselected(TabLayout.Tab tab) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.flVideoView:
			// A tap toggles playback. Pausing saves the position first, and resuming seeks back to
			// it; for example, pausing at 4200 ms stores 4200, and the next tap seeks to 4200 and
			// starts.
			if (isVideoPlaying) {
				CURRENT_SEEK_VALUE = vvPlayVideo.getCurrentPosition();
				vvPlayVideo.pause();
				isVideoPlaying = false;
				ivPlayPause
						.setImageDrawable(getResources().getDrawable(
								R.drawable.play_video_small));
			} else {
				vvPlayVideo.seekTo(CURRENT_SEEK_VALUE);
				vvPlayVideo.start();
				isVideoPlaying = true;
				ivPlayPause.setImageDrawable(getResources().getDrawable(
						R.drawable.pause_video_small));
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Clearing the flag sends the next tap to the resume branch, which seeks to the stored
		// CURRENT_SEEK_VALUE. That value is 0 unless a pause or onPause saved a position.
		isVideoPlaying = false;
		ivPlayPause.setImageDrawable(getResources().getDrawable(
				R.drawable.play_video_small));
	}

	@Override
	protected void onPause() {
		super.onPause();
		isVideoPlaying = false;
		// Saves the position and marks playback stopped, so a tap after returning resumes from
		// here.
		CURRENT_SEEK_VALUE = vvPlayVideo.getCurrentPosition();
		ivPlayPause.setImageDrawable(getResources().getDrawable(
				R.drawable.play_video_small));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only restores the position; playback is not restarted, and isVideoPlaying stays false
		// until the user taps.
		if (CURRENT_SEEK_VALUE != 0) {
			vvPlayVideo.seekTo(CURRENT_SEEK_VALUE);
		}
	}
}
