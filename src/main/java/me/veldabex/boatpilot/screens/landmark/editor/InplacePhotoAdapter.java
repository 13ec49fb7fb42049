/*
 * Feeds the three-column photo grid. Position 0 gets the add-photo tile layout and every other
 * position gets a photo layout. Each holder receives the shared blob DAO and click listener.
 */
package me.veldabex.boatpilot.screens.landmark.editor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.util.Objects;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.core.domain.dao.PhotoBlobDao;
import me.veldabex.boatpilot.core.domain.entity.Photo;
import me.veldabex.boatpilot.widget.recyclerview.SimpleListAdapter;

public class InplacePhotoAdapter extends SimpleListAdapter<Photo, InplacePhotoViewHolder> {
    /**
     * Placed first in the list so that position 0 has an item; the add tile stores it but reads
     * none of its fields.
     */
    public static final Photo ADD_PHOTO = new Photo(null, null, null, 0L, null, null);

    private final InplacePhotoViewHolder.ClickListener clickListener;
    private final PhotoBlobDao photoBlobDao;

    public InplacePhotoAdapter(PhotoBlobDao photoBlobDao, InplacePhotoViewHolder.ClickListener clickListener) {
        this.photoBlobDao = photoBlobDao;
        this.clickListener = clickListener;
    }

    @Override protected void onBindViewHolder(@NonNull InplacePhotoViewHolder holder, Photo item, int position) {
        holder.bind(item);
    }
    @Override protected boolean areItemsSame(Photo o, Photo n) {
        // Objects.equals tolerates null ids, so two null ids count as the same item.
        return Objects.equals(o.getId(), n.getId());
    }

    private static final int[] LAYOUTS = new int[] {
            R.layout.item_inplace_photo_add,
            R.layout.item_inplace_photo
    };

    @NonNull @Override public InplacePhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LAYOUTS[viewType], parent, false);
        return new InplacePhotoViewHolder(view, viewType, photoBlobDao, clickListener);
    }

    @Override public int getItemViewType(int position) {
        // The type depends only on position, so the list must start with ADD_PHOTO; the result
        // indexes LAYOUTS and picks the holder's click wiring.
        return position == 0 ? 0 : 1;
    }
}
