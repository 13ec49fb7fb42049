/*
 * Shows a landmark's photos as a three-column grid inside the editor and handles adding, viewing
 * and deleting them. bind stores the InplaceGalleryItem, and populateGallery reads that landmark's
 * photos from PhotoDao and passes them to InplacePhotoAdapter behind the ADD_PHOTO tile. Taps on
 * grid cells come back through photoClickListener. Adding offers gallery or camera through
 * MainRouter, and viewing opens the gallery at the tapped photo. Deleting asks for confirmation,
 * removes the blob and the record, then reloads the grid and notifies PhotoChangedListener.
 */
package me.veldabex.boatpilot.screens.landmark.editor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.core.domain.dao.PhotoBlobDao;
import me.veldabex.boatpilot.core.domain.dao.PhotoDao;
import me.veldabex.boatpilot.core.domain.entity.Photo;
import me.veldabex.boatpilot.router.MainRouter;

public class InplaceGalleryViewHolder extends BaseViewHolder {
    final Context context;

    private RecyclerView rvPhotos;

    private final InplacePhotoAdapter adapter;
    private final MainRouter mainRouter;
    private final PhotoDao photoDao;
    private final PhotoBlobDao photoBlobDao;
    private final PhotoChangedListener photoChangedListener;
    private InplaceGalleryItem itemBinded;

    private static View createView(ViewGroup parent) {
        Context context = parent.getContext();
        // The title string is parsed as HTML, so markup in the resource renders as formatting.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_landmark_editor_photo, parent, false);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(Html.fromHtml(context.getString(R.string.landmark_editor_add_photo_text)));
        return view;
    }

    public InplaceGalleryViewHolder(@NonNull ViewGroup parent, PhotoDao photoDao, PhotoBlobDao photoBlobDao, MainRouter mainRouter, PhotoChangedListener photoChangedListener) {
        super(createView(parent));

        context = parent.getContext();
        this.photoDao = photoDao;
        this.photoBlobDao = photoBlobDao;
        this.mainRouter = mainRouter;
        this.photoChangedListener = photoChangedListener;

        // photoClickListener is set by a field initializer, which runs before this constructor
        // body, so it is already non-null when passed here.
        adapter = new InplacePhotoAdapter(photoBlobDao, photoClickListener);

        rvPhotos = itemView.findViewById(R.id.rvPhotos);
        rvPhotos.setLayoutManager(new GridLayoutManager(parent.getContext(), 3));
        rvPhotos.setAdapter(adapter);
    }

    public void bind(InplaceGalleryItem item) {
        itemBinded = item;
        // Binding reloads the list without firing PhotoChangedListener; only a confirmed deletion
        // does that.
        populateGallery(false);
    }

    private final InplacePhotoViewHolder.ClickListener photoClickListener = new InplacePhotoViewHolder.ClickListener() {
        @Override public void onAdd() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
            // which is the index chosen from the string array; any other index just dismisses the
            // dialog.
            builder.setItems(R.array.landmark_editor_add_photo_gallery_camera_choice, (dialog, which) -> {
                switch (which) {
                    case 0: mainRouter.addPhotoToLandmarkFromGallery(itemBinded.landmarkId); break; // Gallery
                    case 1: mainRouter.addPhotoToLandmarkFromCamera(itemBinded.landmarkId); break; // Camera
                }
                dialog.dismiss();
            });
            builder.setCancelable(true);
            builder.setOnCancelListener(DialogInterface::dismiss);
            builder.show();
        }

        @Override public void onView(Photo photo) {
            Log.d("app", "photoClickListener.onView(" + photo + ")");
            // itemBinded is the item from the last bind; the photo's id lets the gallery open on
            // that photo.
            mainRouter.openPhotoGallery(itemBinded.landmarkId, photo.getId());
        }

        @Override public void onDelete(Photo photo) {
            Log.d("app", "photoClickListener.onDelete(" + photo + ")");
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
            builder.setMessage(R.string.landmark_editor_delete_photo_message);
            builder.setPositiveButton(R.string.delete, (dialog, which) -> {
                dialog.dismiss();
                try {
                    // The blob is deleted before the record; if the blob delete throws, the record
                    // is not deleted, and errors are only logged.
                    photoBlobDao.deleteById(photo.getId());
                    photoDao.delete(photo);
                } catch(Exception e) {
                    Log.d("app", "photoClickListener", e);
                }
                // Runs even after a failed delete, so the grid shows what the DAO now holds and
                // the listener is still told.
                populateGallery(true);
            });
            builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel());
            builder.setOnCancelListener(DialogInterface::dismiss);
            builder.show();
        }
    };

    public void populateGallery(boolean notifyChanged) {
        // Without a bound item the list is left unchanged, but the listener is still notified when
        // asked.
        if(itemBinded != null) {
            List<Photo> photos = new ArrayList<>();
            photos.add(InplacePhotoAdapter.ADD_PHOTO);
            // The DAO is queried synchronously on the calling thread.
            photos.addAll(photoDao.getPhotoForLandmark(itemBinded.landmarkId));
            adapter.setItems(photos);
        }
        if(notifyChanged) {
            try {
                // Exceptions thrown by the listener are swallowed here.
                photoChangedListener.onPhotoChanged();
            } catch(Exception e) {}
        }
    }

    public interface PhotoChangedListener {
        void onPhotoChanged();
    }
}
