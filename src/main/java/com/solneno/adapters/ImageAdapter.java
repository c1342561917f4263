/*
 * Shows a grid of image paths from the shared application object in one of two modes chosen by
 * isRemoveEnable. When it is true, the grid lists the captured images, each with a remove button
 * that deletes the file. When it is false, it lists album-folder images; a long press turns on
 * edit mode, and taps then add images to or drop them from the captured list. The captured list
 * doubles as the selection set, so in edit mode a row's overlay shows whenever its path is in that
 * list. Listeners are set or cleared on every bind because rows are recycled.
 */
package com.solneno.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.solneno.R;
import com.solneno.ShowCapturedImages;
import com.solneno.application.VideoImageApplication;
import com.solneno.model.Log;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.Holder> {
    private VideoImageApplication application = VideoImageApplication.getApplication();

    /**
     * Used only to reach the hosting ShowCapturedImages activity on long press; image loading and
     * inflation use the application instead.
     */
    Context context;
    /**
     * Set from the activity's return value on long press; while false, no selection overlay is
     * shown and album taps are ignored.
     */
    public boolean isEditModeOn = false;
    /**
     * Read on every count, item and bind: true uses the captured list, false the album-folder
     * list, so after changing it the whole grid must be rebound.
     */
    public boolean isRemoveEnable = true;

    public ImageAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        if (isRemoveEnable) {
            return application.mCapturedImageList.size();
        } else {
            return application.mAlbumFolderImageList.size();
        }
    }

    public String getItem(int position) {
        if (isRemoveEnable) {
            return application.mCapturedImageList.get(position);
        } else {
            return application.mAlbumFolderImageList.get(position);
        }
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        final String item = getItem(position);
        // In edit mode a row counts as selected when its path is in the captured list, whichever
        // list the row itself comes from.
        if (!isEditModeOn) {
            holder.view.setVisibility(View.INVISIBLE);
        } else {
            if (application.mCapturedImageList.contains(item)) {
                holder.view.setVisibility(View.VISIBLE);
            } else {
                holder.view.setVisibility(View.INVISIBLE);
            }
        }

        if (isRemoveEnable) {
            String fileName = application.mCapturedImageList.get(position);
            Glide.with(application)
                    .load(fileName)
                    .into(holder.ivCapturedImage);
        } else {
            String fileName = application.mAlbumFolderImageList.get(position);
            Glide.with(application)
                    .load(fileName)
                    .into(holder.ivCapturedImage);
        }
        // The remove button is hidden in album mode, so the delete listener below is only
        // reachable with captured-list positions.
        if (!isRemoveEnable) {
            holder.ivRemoveImage.setVisibility(View.GONE);
        }

        // A tap toggles membership: a selected image is taken out of the captured list and an
        // unselected one is put at its front, then the row is rebound so its overlay matches.
        if (!isRemoveEnable && isEditModeOn) {

            holder.ivCapturedImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String selectedItem = application.mAlbumFolderImageList.get(position);
                    if (application.mCapturedImageList.contains(selectedItem)) {
                        holder.view.setVisibility(View.INVISIBLE);
                        application.mCapturedImageList.remove(selectedItem);
                        Log.logError("revmoved item is :" + selectedItem);
                        notifyItemChanged(position);
                    } else {
                        holder.view.setVisibility(View.VISIBLE);
                        application.addCapturedImage(selectedItem);
                        Log.logError("Added Item is : " + selectedItem);
                        notifyItemChanged(position);
                    }
                }
            });
        } else {
            // Recycled holders may still carry a listener from an earlier bind, so it is cleared
            // whenever tapping should do nothing.
            holder.ivCapturedImage.setOnClickListener(null);
        }

        // A long press on an album image enters edit mode. The activity returns the new flag, the
        // captured list is cleared so that only the pressed image is selected, and every row
        // rebinds so overlays and tap listeners match the mode. Returning true consumes the press,
        // so no click follows it. In edit mode, and on captured images, a long press does nothing.
        if (!isRemoveEnable && !isEditModeOn) {
            holder.ivCapturedImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (context instanceof ShowCapturedImages) {
                        isEditModeOn = ((ShowCapturedImages) context).reloadOptionMenu();
                        holder.view.setVisibility(View.VISIBLE);
                        application.clearCapturedImageList();
                        application.addCapturedImage(application.mAlbumFolderImageList.get(position));
                        Log.logError("Added Item is : " + application.mAlbumFolderImageList.get(position));
                        notifyDataSetChanged();
                    }
                    return true;
                }
            });
        } else {
            // Cleared for the same recycling reason as the tap listener.
            holder.ivCapturedImage.setOnLongClickListener(null);
        }

        holder.ivRemoveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the file and its list entry by index; the full rebind after the removal
                // refreshes the positions held by every other row's listeners.
                application.deleteSingleImage(position);
                notifyItemRemoved(position);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        return new Holder(LayoutInflater.from(application).inflate(R.layout.rv_child_row_images,
                parent, false));
    }

    public class Holder extends RecyclerView.ViewHolder {
        ImageView ivCapturedImage;
        ImageView ivRemoveImage;
        View view;

        public Holder(View itemView) {
            super(itemView);
            ivCapturedImage = itemView.findViewById(R.id.ivCapturedImage);
            ivRemoveImage = itemView.findViewById(R.id.ivRemoveImage);
            // The overlay shown over selected images in edit mode.
            view = itemView.findViewById(R.id.vSelectedImage);
        }
    }
}
