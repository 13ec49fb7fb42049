/*
 * Shows a semi-transparent copy of a landmark's icon pinned to the map centre while the user moves
 * the map. setLandmark binds the layer to map events and replaces any item with one whose point is
 * read live from the map position. On each position event the markers are refreshed only while
 * unlocked. clear removes the item and unbinds.
 */
package me.veldabex.boatpilot.map.layers.vtm.layers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import androidx.core.content.ContextCompat;

import me.veldabex.boatpilot.core.domain.entity.Landmark;
import me.veldabex.boatpilot.map.layers.landmarks.LandmarkType;

import org.oscim.android.canvas.AndroidGraphics;
import org.oscim.backend.canvas.Bitmap;
import org.oscim.core.GeoPoint;
import org.oscim.core.MapPosition;
import org.oscim.event.Event;
import org.oscim.layers.marker.ItemizedLayer;
import org.oscim.layers.marker.MarkerInterface;
import org.oscim.layers.marker.MarkerSymbol;
import org.oscim.map.Map;

public class LandmarkShadowLayer extends ItemizedLayer implements Map.UpdateListener {
    private final Context context;
    /**
     * Starts locked, so position events are ignored until unlock is called.
     */
    private boolean landmarkLocked = true;

    public LandmarkShadowLayer(Map map, Context context) {
        super(map, (MarkerSymbol) null);
        this.context = context;
    }

    public void setLandmark(final Landmark landmark) {
        map().events.bind(this);

        removeAllItems();

        addItem(new MarkerInterface() {
            private MarkerSymbol symbol;

            @Override
            public MarkerSymbol getMarker() {
                // The bitmap is built once on first request and then reused.
                if (symbol == null) {
                    int landmarkResource = LandmarkType.fromLandmark(landmark).getResource();
                    // mutate gives this drawable its own state, so the alpha of 200 out of 255
                    // does not fade other uses of the same resource.
                    Drawable drawable = ContextCompat.getDrawable(context, landmarkResource).mutate();
                    drawable.setAlpha(200);
                    Bitmap bitmap = AndroidGraphics.drawableToBitmap(drawable);
                    symbol = new MarkerSymbol(bitmap, MarkerSymbol.HotspotPlace.BOTTOM_CENTER);
                }
                return symbol;
            }

            @Override
            public GeoPoint getPoint() {
                Log.d("app", "LandmarkShadowLayer .. getPoint");
                // Returns the current map centre on every call rather than a stored point, so
                // repopulating moves the marker with the map.
                return map().getMapPosition().getGeoPoint();
            }
        });

        populate();
        update();
    }

    public void clear() {
        removeAllItems();
        map().events.unbind(this);

        populate();
        update();
    }

    @Override
    public void onMapEvent(Event e, MapPosition mapPosition) {
        if (e == Map.POSITION_EVENT) {
            if (!landmarkLocked) {
                populate();
                update();
            }
        }
    }

    public void setLock() {
        if (!landmarkLocked) {
            landmarkLocked = true;
            update();
        }
    }

    public void unlock() {
        if (landmarkLocked) {
            landmarkLocked = false;
            update();
        }
    }
}
