/*
 * Holds one cell of the photo grid. The view type fixed at construction decides whether the cell
 * is the add tile or a photo, and which taps it forwards to the listener.
 */
package me.veldabex.boatpilot.screens.landmark.editor;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.core.domain.dao.PhotoBlobDao;
import me.veldabex.boatpilot.core.domain.entity.Photo;

public class InplacePhotoViewHolder extends RecyclerView.ViewHolder {
    private final PhotoBlobDao photoBlobDao;
    final int viewType;
    ImageView ivPhoto = null;
    /**
     * Set on every bind and read by the click lambdas, so taps report the photo currently shown.
     */
    Photo itemBinded;

    public InplacePhotoViewHolder(@NonNull View itemView, int viewType, PhotoBlobDao photoBlobDao, ClickListener clickListener) {
        super(itemView);

        this.photoBlobDao = photoBlobDao;
        this.viewType = viewType;

        if(viewType == 0) {
            itemView.setOnClickListener(v -> {
                // Exceptions thrown by the listener are swallowed, so the tap does not propagate
                // them.
                try {
                    clickListener.onAdd();
                } catch(Exception e) {}
            });
        } else if(viewType == 1) {
            // ivPhoto stays null for the add tile, whose bind never touches it.
            ivPhoto = itemView.findViewById(R.id.ivPhoto);
            ivPhoto.setOnClickListener(v -> {
                try {
                    clickListener.onView(itemBinded);
                } catch(Exception e) {}
            });
            itemView.findViewById(R.id.clDelete).setOnClickListener(v -> {
                try {
                    clickListener.onDelete(itemBinded);
                } catch(Exception e) {}
            });
        }
    }

    public void bind(Photo item) {
        itemBinded = item;
        if(viewType == 1) {
            Bitmap bitmap = null;
            try {
                bitmap = photoBlobDao.getBlob(item).getBitmap();
            } catch(Exception e) {}
            // If the blob is missing or decoding throws, bitmap stays null and the image view
            // keeps whatever it showed before.
            if (bitmap != null) {
                ivPhoto.setImageBitmap(bitmap);
            }
        }
    }

    public interface ClickListener {
        void onAdd();
        void onView(Photo photo);
        void onDelete(Photo photo);
    }
}
