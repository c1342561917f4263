/*
 * Lists the videos of one album from a map keyed by album name, and marks the one whose path
 * matches the video stored on the application. A tap stores the tapped video on the application,
 * has the ChooseVideoActivity set up its player, and rebinds every row so only the new choice
 * shows the check mark. Thumbnails are frames loaded by Glide from the video path and drawn with
 * rounded corners.
 */
package com.solneno.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.solneno.ChooseVideoActivity;
import com.solneno.R;
import com.solneno.application.VideoImageApplication;
import com.solneno.model.VideoData;
import com.solneno.views.VideoThumbLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoAlbumAdapter extends RecyclerView.Adapter<VideoAlbumAdapter.Holder> {
    private VideoImageApplication application = VideoImageApplication.getApplication();
    private ChooseVideoActivity tabLayoutActivity;
    private String selectedAlbum;

    private HashMap<String, ArrayList<VideoData>> albumWiseVideoList;

    /**
     * The context must be a ChooseVideoActivity or the cast throws ClassCastException;
     * selectedAlbum must be a key in the map, since the count and lookups read its list directly.
     */
    public VideoAlbumAdapter(Context mCotext, String selectedAlbum, HashMap<String, ArrayList<VideoData>> albumWiseVideoList) {
        this.selectedAlbum = selectedAlbum;
        this.albumWiseVideoList = albumWiseVideoList;
        tabLayoutActivity = (ChooseVideoActivity) mCotext;
    }

    @Override
    public int getItemCount() {
        return albumWiseVideoList.get(selectedAlbum).size();
    }

    public VideoData getVideoData(int position) {
        return albumWiseVideoList.get(selectedAlbum).get(position);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final VideoData videoData = getVideoData(position);

        // asBitmap decodes a still frame from the video file, and centerCrop fills the view before
        // the corners are rounded.
        Glide.with(application)
                .load(videoData.videoPath)
                .asBitmap()
                .centerCrop()
                .into(new BitmapImageViewTarget(holder.ivVideo) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // The super call shows the plain bitmap, then the rounded drawable
                        // replaces it; setCircular(false) keeps a rectangle with 14-pixel corners.
                        super.setResource(resource);
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(application.getResources(), resource);
                        circularBitmapDrawable.setCircular(false);
                        circularBitmapDrawable.setCornerRadius(14.0f);
                        holder.ivVideo.setImageDrawable(circularBitmapDrawable);
                    }
                });

        // The application must already hold a video, since its path is read here on every bind.
        if (application.getVideoData().videoPath.equals(videoData.videoPath)) {
            holder.ivSelectedVideo.setVisibility(View.VISIBLE);
        } else {
            holder.ivSelectedVideo.setVisibility(View.GONE);
        }

        holder.view.setOnClickListener(new View.OnClickListener() {
            @SuppressLint({"InlinedApi", "NewApi"})
            @Override
            public void onClick(View v) {
                application.setVideoData(videoData);
                tabLayoutActivity.setUpVideoView();
                // Full rebind so the previously chosen row hides its check and the tapped row
                // shows it.
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(application).inflate(R.layout.video_rowitems,
                parent, false));
    }

    public class Holder extends RecyclerView.ViewHolder {
        private View view;
        private ImageView ivSelectedVideo;
        private VideoThumbLayout ivVideo;

        public Holder(View itemView) {
            super(itemView);
            // The whole row is the tap target.
            this.view = itemView;
            ivSelectedVideo = itemView.findViewById(R.id.ivSelectedVideo);
            ivVideo = itemView.findViewById(R.id.ivVideoPreview);
        }
    }
}
