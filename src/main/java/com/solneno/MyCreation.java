/*
 * Lists the non-empty subfolders of FileUtils.APP_DIRECTORY in a three-column grid. Tapping a
 * folder opens its files in ShowCapturedImages, and a long press enters edit mode so folders can
 * be selected and deleted. mFolderList backs the inner AlbumAdapter and selecteFolderPath holds
 * the selected folder names. isEditModeEnable decides checkbox visibility, what a row tap does and
 * whether the delete menu is inflated. The folder list is read again in onResume after a pause so
 * changes made elsewhere appear.
 */
package com.solneno;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.solneno.application.VideoImageApplication;
import com.solneno.model.FileUtils;
import com.solneno.model.Log;

import java.io.File;
import java.util.ArrayList;

public class MyCreation extends AppCompatActivity {

	private LinearLayout llMainAlbumView;
	private VideoImageApplication application;
	private ArrayList<String> mFolderList, selecteFolderPath;
	private RecyclerView rvCreationAlbum;
	/**
	 * isPuaseApp is set in onPause so that onResume reloads folders only after a real pause, not
	 * on the first resume after onCreate.
	 */
	private boolean isEditModeEnable = false, isPuaseApp = false;
	AlbumAdapter mAlbumAdapter;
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
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_activity);
        showfulladd();
		// Shows the ad only if it has already loaded; otherwise the listener set in showfulladd
		// shows it when loading finishes.
		showInterstitial();
		bindView();
		init();

	}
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
		rvCreationAlbum = (RecyclerView) findViewById(R.id.rvCreationAlbum);
		llMainAlbumView = (LinearLayout) findViewById(R.id.llMainAlbumView);
	}

	/**
	 * Walks the directory from the last entry to the first, so mFolderList holds folder names in
	 * the reverse of listFiles order. Only directories with at least one entry are kept. A null
	 * listing (missing or unreadable directory) leaves the list empty, and any exception is
	 * logged, keeping the names added before it.
	 */
	private void getFiles() {
		mFolderList = new ArrayList<>();
		try {
			File imagefiles[] = FileUtils.APP_DIRECTORY.listFiles();
			if (imagefiles != null) {
				for (int i = imagefiles.length - 1; i >= 0; i--) {

					if (imagefiles[i].isDirectory()
							&& imagefiles[i].list().length > 0) {
						mFolderList.add(imagefiles[i].getName());
					}
				}
			}
		} catch (Throwable e) {
			Log.logException(e);
		}

	}

	private void init() {
		mAlbumAdapter = new AlbumAdapter();
		application = VideoImageApplication.getApplication();
		application.clearCapturedImageList();
		getFiles();
		// Created before the recycler view is set up because binding reads the selection.
		selecteFolderPath = new ArrayList<String>();
		setUpVideoRecyclerView();
		getSupportActionBar().setTitle("Your Creation");
	}

	private void setUpVideoRecyclerView() {
		rvCreationAlbum.setLayoutManager(new GridLayoutManager(
				getApplicationContext(), 3));
		rvCreationAlbum.setItemAnimator(new DefaultItemAnimator());
		rvCreationAlbum.setAdapter(mAlbumAdapter);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int itemID = item.getItemId();
		// The delete item exists only in the edit-mode menu. Each selected name is deleted from
		// disk and removed from mFolderList by value, so the grid loses those rows on
		// notifyDataSetChanged.
		if (itemID == R.id.action_del_folder) {
			if (selecteFolderPath.size() != 0) {
				for (int i = 0; i < selecteFolderPath.size(); i++) {
					FileUtils.deleteFile(FileUtils.APP_DIRECTORY
							.getAbsolutePath() + "/" + selecteFolderPath.get(i));

					mFolderList.remove(selecteFolderPath.get(i));
				}
			} else {
				showNoVideoFoundMsg("Please Choose Folder First");
			}
			// Edit mode ends after the delete action whether or not anything was selected, and the
			// selection with it; invalidateOptionsMenu rebuilds the menu without the delete item.
			isEditModeEnable = false;
			selecteFolderPath.clear();
			invalidateOptionsMenu();
			mAlbumAdapter.notifyDataSetChanged();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// invalidateOptionsMenu, called on long press, after deleting and when leaving edit mode,
		// re-runs this so the delete item appears only in edit mode.
		if (isEditModeEnable)
			getMenuInflater().inflate(R.menu.menu_album, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isPuaseApp) {
			isPuaseApp = false;
			getFiles();
			mAlbumAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isPuaseApp = true;
	}

	@Override
	public void onBackPressed() {
		// Back first leaves edit mode, dropping the selection; otherwise it returns to
		// NewLauncherActivity and clears the activities above it.
		if (isEditModeEnable) {
			isEditModeEnable = false;
			selecteFolderPath.clear();
			invalidateOptionsMenu();
			mAlbumAdapter.notifyDataSetChanged();
		} else {
			Intent intent = new Intent(application,
					NewLauncherActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	public void showNoVideoFoundMsg(String msg) {
		Snackbar.make(llMainAlbumView, msg, Snackbar.LENGTH_SHORT).show();
	}

	/**
	 * Reads the activity's mFolderList, selecteFolderPath and isEditModeEnable directly, so
	 * notifyDataSetChanged after changing them is enough to redraw every row.
	 */
	public class AlbumAdapter extends
			RecyclerView.Adapter<AlbumAdapter.Holder> {

		@Override
		public int getItemCount() {
			return mFolderList.size();
		}

		public String getItem(int position) {
			return mFolderList.get(position);
		}

		@Override
		public void onBindViewHolder(final Holder holder, final int pos) {

			if (isEditModeEnable) {
				holder.cbSelectedFolder.setVisibility(View.VISIBLE);
			} else {
				holder.cbSelectedFolder.setVisibility(View.INVISIBLE);
			}
			// Recycled rows carry another folder's check, so it is set from the selection.
			holder.cbSelectedFolder.setChecked(selecteFolderPath.contains(mFolderList.get(pos)));
			checkFolderForChild(pos, holder);
			// Listeners are replaced on every bind, so a row's tap behaviour follows the edit-mode
			// flag at the time of its last bind; a long press rebinds all rows through
			// notifyDataSetChanged.
			if (isEditModeEnable) {
				holder.view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (holder.cbSelectedFolder.isChecked()) {
							holder.cbSelectedFolder.setChecked(false);
							// The contains check skips removal when the name was never added.
							if (selecteFolderPath.contains(mFolderList.get(pos)))
								selecteFolderPath.remove(mFolderList.get(pos));
						} else {
							holder.cbSelectedFolder.setChecked(true);
							selecteFolderPath.add(mFolderList.get(pos));
							Log.logError("Folder Path is  : "
									+ mFolderList.get(pos));
						}
					}
				});
			} else {
				holder.view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Replaces the application's album image list with the absolute paths of
						// every file in the tapped folder before starting ShowCapturedImages,
						// which is told through ALBUM_IMAGE=false that these are not album images.
						application.clearAlbumFolderList();
						File file = new File(FileUtils.APP_DIRECTORY
								.getAbsoluteFile() + "/" + mFolderList.get(pos));
						File[] files = file.listFiles();
						Log.logError(files);
						for (File f : files) {
							application.mAlbumFolderImageList.add(f
									.getAbsolutePath());
						}

						Intent intent = new Intent(MyCreation.this,
								ShowCapturedImages.class);
						intent.putExtra("ALBUM_IMAGE", false);
						startActivity(intent);
					}
				});
			}
			// Every row, in either mode, can switch edit mode on with a long press.
			holder.view.setOnLongClickListener(new EnableEditModeListener());
		}

		@Override
		public Holder onCreateViewHolder(ViewGroup parent, int pos) {
			return new Holder(LayoutInflater.from(parent.getContext()).inflate(
					R.layout.album_row_item, parent, false));
		}

		public class Holder extends RecyclerView.ViewHolder {
			private TextView tvFolder;
			private CheckBox cbSelectedFolder;
			private View view;

			public Holder(View itemView) {
				super(itemView);
				tvFolder = (TextView) itemView
						.findViewById(R.id.ivImageFolder);
				tvFolder.setSelected(true);
				cbSelectedFolder = (CheckBox) itemView
						.findViewById(R.id.cbSelectedFolder);
				view = itemView;
			}
		}

		// Shows the folder if it has content, otherwise deletes the empty folder.
		private void checkFolderForChild(int pos, Holder holder) {
			File dirFile = new File(FileUtils.APP_DIRECTORY.getAbsolutePath()
					+ "/" + mFolderList.get(pos));

			if (dirFile.list().length > 0) {
				holder.tvFolder.setText(mFolderList.get(pos));
				holder.tvFolder
						.setCompoundDrawablesWithIntrinsicBounds(
								0,
								R.drawable.ic_drawable_folder_selector,
								0, 0);
			} else {
				FileUtils.deleteFile(FileUtils.APP_DIRECTORY
						.getAbsolutePath() + "/" + mFolderList.get(pos));
			}
		}

		class EnableEditModeListener implements View.OnLongClickListener {

			@Override
			public boolean onLongClick(View v) {
				isEditModeEnable = true;
				notifyDataSetChanged();
				invalidateOptionsMenu();
				return true;
			}
		}
	}
}
