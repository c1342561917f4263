/*
 * Holds app-wide state as a singleton reachable through getApplication: the captured image list,
 * the album-folder image list, the chosen video, and an index of device videos grouped by album.
 * On start it sets the singleton, scans MediaStore for videos only when no permission check is
 * needed, and then creates the two image lists. Adapters read and change these lists directly. The
 * deleting methods remove files from storage as well as list entries.
 */
package com.solneno.application;

import android.app.Application;
import android.database.Cursor;
import android.provider.MediaStore;

import com.solneno.model.FileUtils;
import com.solneno.model.PermissionModelUtil;
import com.solneno.model.VideoData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class VideoImageApplication extends Application {
    public ArrayList<String> mCapturedImageList;
    public ArrayList<String> mAlbumFolderImageList;
    public VideoData mVideoData;
    public HashMap<String, ArrayList<VideoData>> albumWiseVideoList;
    /**
     * Set in init, so getApplication returns null before onCreate runs.
     */
    private static VideoImageApplication application;
    public ArrayList<String> allAlbumTitels;
    private String selectedFolderId;

    @Override
    public void onCreate() {
        super.onCreate();
        init();
    }

    public static VideoImageApplication getApplication() {
        return application;
    }


    private void init() {
        // Assigned first so that the instance is already published when PermissionModelUtil and
        // the folder scan run.
        application = this;
        if(!new PermissionModelUtil(application).needPermissionCheck()) {
            getFolderList();
        }
        mCapturedImageList = new ArrayList<>();
        mAlbumFolderImageList = new ArrayList<>();
    }

    public void addCapturedImage(String path) {
        // Inserts at index 0, so the newest path comes first and earlier ones shift down by one.
        mCapturedImageList.add(0, path);
    }

    public void clearCapturedImageList() {
        mCapturedImageList.clear();
    }

    public void removeAllCapturedImageList() {
        // Deletes every listed file from storage before emptying the list.
        for (int i = 0; i < mCapturedImageList.size(); i++) {
            FileUtils.deleteFile(mCapturedImageList.get(i));
        }
        clearCapturedImageList();
    }


    public void clearAlbumFolderList() {
        mAlbumFolderImageList.clear();
    }

    /**
     * Splits milliseconds into hours modulo 24, minutes and seconds: 3,725,000 ms gives 1 h, 2
     * min, 5 s, printed as 01:02:05. With showHour true and under an hour, only mm:ss is printed;
     * Locale.ENGLISH keeps ASCII digits.
     */
    public String getTimeForTrackFormat(long timeInMilli, boolean showHour) {
        long seconds = timeInMilli / 1000 % 60;
        long minutes = timeInMilli / (1000 * 60) % 60;
        long hours = timeInMilli / (1000 * 60 * 60) % 24;

        String time;

        if (showHour && hours == 0) {
            time = String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds);
        } else {
            time = String.format(Locale.ENGLISH, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return time;
    }

    public void setVideoData(VideoData videoData) {
        this.mVideoData = videoData;
    }

    public VideoData getVideoData() {
        return mVideoData;
    }

    public void setSelectedFolderId(String selectedFolderId) {
        this.selectedFolderId = selectedFolderId;
    }

    public String getSelectedFolderId() {
        return selectedFolderId;
    }

    public HashMap<String, ArrayList<VideoData>> getAlbumWiseVideoList() {
        return albumWiseVideoList;
    }

    public ArrayList<String> getAllAlbumTitels() {
        return allAlbumTitels;
    }
    /**
     * Rebuilds the album list and video map from scratch on each call, so earlier results are
     * replaced rather than merged.
     */
    public void getFolderList() {
        allAlbumTitels = new ArrayList<>();
        albumWiseVideoList = new HashMap<>();

        String[] projection = new String[]{
                MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.DURATION
        };

        // Only videos with a duration above zero are read, sorted by album name in descending
        // order, so titles are added in that order.
        Cursor mCursor = getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Video.Media.DURATION+" > '0'",
                null, MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " DESC");

        if (mCursor.moveToFirst()) {
            int albumColumn = mCursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
            int videoPathColumn = mCursor.getColumnIndex(MediaStore.Video.Media.DATA);
            int videoDurationColumn = mCursor.getColumnIndex(MediaStore.Video.Media.DURATION);
            int videoNameColumn = mCursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
            do {
                VideoData videoData = new VideoData();
                videoData.videoDuration = mCursor.getLong(videoDurationColumn);
                videoData.videoPath = mCursor.getString(videoPathColumn);
                videoData.videoName = mCursor.getString(videoNameColumn);

                String bucketName = mCursor.getString(albumColumn);

                // Each album title is added once, at its first row.
                if(!allAlbumTitels.contains(bucketName)) {
                    allAlbumTitels.add(bucketName);
                }
                ArrayList<VideoData> albumVideos;
                // A new list is started the first time a bucket name is seen, and later rows of
                // that album append to it.
                if (albumWiseVideoList.containsKey(bucketName)) {
                    albumVideos = albumWiseVideoList.get(bucketName);
                } else {
                    albumVideos = new ArrayList<>();
                }
                videoData.videoBucketName = bucketName;
                albumVideos.add(videoData);
                albumWiseVideoList.put(bucketName, albumVideos);
            } while (mCursor.moveToNext());
        }
        mCursor.close();
    }

    public void deleteSingleImage(int position) {
        // Deletes the file before removing the entry by index, so position must be valid in the
        // captured list.
        FileUtils.deleteFile(mCapturedImageList.get(position));
        mCapturedImageList.remove(position);
    }

}
