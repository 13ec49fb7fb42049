/*
 * Shows one rotated marker per vessel and rebuilds the whole item set on each setVessels call.
 * Items are built into a reused list outside the lock, swapped in under synchronized(this), and
 * then an update is requested. Single taps go to the optional OnVesselClickListener with the
 * tapped item's vessel, and long presses are left unhandled.
 */
package me.veldabex.boatpilot.map.layers.vtm.layers.ais;

import android.content.Context;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.providers.ais.Vessel;

import org.oscim.android.canvas.AndroidGraphics;
import org.oscim.backend.canvas.Bitmap;
import org.oscim.layers.marker.ItemizedLayer;
import org.oscim.layers.marker.MarkerInterface;
import org.oscim.layers.marker.MarkerSymbol;
import org.oscim.map.Map;

final class VesselLayer extends ItemizedLayer {

    /**
     * Buffer reused across calls, so setVessels must not run on two threads at once. The 50 is
     * only the initial capacity.
     */
    private final List<MarkerInterface> mTempVesselItemList = new ArrayList<>(50);

    private final Bitmap mVesselBitmap;
    private OnVesselClickListener mOnVesselClickListener;

    public VesselLayer(Context context, Map map) {
        // As VesselLayer can draw its marker items with different orientation, no marker class must be set.
        super(map, (MarkerSymbol) null);

        // One bitmap is decoded here and shared by every VesselItem.
        mVesselBitmap = createVesselBitmap(context);

        // The listener field's initializer runs before this constructor body, after super, so the
        // field is already non-null here.
        setOnItemGestureListener((ItemizedLayer.OnItemGestureListener) mItemOnItemGestureListener);
    }

    public void setOnVesselClickListener(OnVesselClickListener onVesselClickListener) {
        mOnVesselClickListener = onVesselClickListener;
    }

    public void setVessels(List<Vessel> vessels) {
        // Builds the new items before taking the lock, which keeps the synchronized section to the
        // remove-and-add swap.
        mTempVesselItemList.clear();
        for (Vessel v : vessels) {
            mTempVesselItemList.add(new VesselItem(mMap, mVesselBitmap, v));
        }

        synchronized (this) {
            removeAllItems(false);
            addItems(mTempVesselItemList);
        }

        update();
    }

    private Bitmap createVesselBitmap(Context context) {
        return AndroidGraphics.drawableToBitmap(ContextCompat.getDrawable(context, R.drawable.vessel));
    }

    private ItemizedLayer.OnItemGestureListener<VesselItem> mItemOnItemGestureListener =
            new ItemizedLayer.OnItemGestureListener<VesselItem>() {
                @Override
                public boolean onItemSingleTapUp(int index, VesselItem item) {
                    // Returns true to mark the tap as handled. With no listener set it returns
                    // false, so the tap counts as unhandled.
                    if (mOnVesselClickListener != null) {
                        mOnVesselClickListener.onVesselClick(item.getVessel());
                        return true;
                    }

                    return false;
                }

                @Override
                public boolean onItemLongPress(int index, VesselItem item) {
                    return false;
                }
            };

    public interface OnVesselClickListener {
        void onVesselClick(Vessel v);
    }

}
