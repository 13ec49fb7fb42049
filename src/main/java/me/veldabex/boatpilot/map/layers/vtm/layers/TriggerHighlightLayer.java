/*
 * Highlights one map position with a selection-ellipse marker. setPosition stores the point, binds
 * the layer to map events and replaces the single item with a marker that reads that stored point.
 * Each position event repopulates and updates, so the marker is redrawn as the map moves. clear
 * removes the item and unbinds the listener.
 */
package me.veldabex.boatpilot.map.layers.vtm.layers;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import me.veldabex.boatpilot.R;

import org.oscim.android.canvas.AndroidGraphics;
import org.oscim.backend.canvas.Bitmap;
import org.oscim.core.GeoPoint;
import org.oscim.core.MapPosition;
import org.oscim.event.Event;
import org.oscim.layers.marker.ItemizedLayer;
import org.oscim.layers.marker.MarkerInterface;
import org.oscim.layers.marker.MarkerSymbol;
import org.oscim.map.Map;

public class TriggerHighlightLayer extends ItemizedLayer implements Map.UpdateListener {
    private final Context context;
    private GeoPoint position;

    public TriggerHighlightLayer(Context context, Map map) {
        super(map, (MarkerSymbol) null);
        this.context = context;
    }

    public void setPosition(GeoPoint position) {
        this.position = position;
        map().events.bind(this);

        removeAllItems();

        addItem(new MarkerInterface() {
            private MarkerSymbol symbol;

            @Override
            public MarkerSymbol getMarker() {
                if (symbol == null) {
                    int landmarkResource = R.drawable.landmark_selection_ellipse;
                    Drawable drawable = ContextCompat.getDrawable(context, landmarkResource).mutate();
                    Bitmap bitmap = AndroidGraphics.drawableToBitmap(drawable);
                    // The hotspot at 0.5,0.9 puts the point near the bottom centre of the ellipse
                    // bitmap.
                    symbol = new MarkerSymbol(bitmap, 0.5f, 0.9f);
                }
                return symbol;
            }

            @Override
            public GeoPoint getPoint() {
                // Reads the field on each call, so the marker always sits at the latest stored
                // position.
                return TriggerHighlightLayer.this.position;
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
            populate();
            update();
        }
    }
}
