/*
 * Adds a badge marker on each landmark that is not yet synced, on its own marker layer drawn apart
 * from the landmark icons. LandmarkLayer2 calls addStatusForLandmarks after each rebuild with the
 * landmarks it showed. That call replaces every previous badge, so badges follow the current
 * landmark selection. The layer registers on the application bus when built and unregisters on
 * detach.
 */
package me.veldabex.boatpilot.map.layers.vtm.layers.landmark;

import java.util.ArrayList;
import java.util.List;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.core.domain.entity.Landmark;

import org.oscim.android.canvas.AndroidGraphics;
import org.oscim.backend.canvas.Bitmap;
import org.oscim.core.GeoPoint;
import org.oscim.layers.marker.ItemizedLayer;
import org.oscim.layers.marker.MarkerInterface;
import org.oscim.layers.marker.MarkerRenderer;
import org.oscim.layers.marker.MarkerSymbol;
import org.oscim.map.Map;

public class LandmarkStatusLayer extends ItemizedLayer {

    /**
     * Loaded once per layer instance; stays null if the drawable cannot be loaded or converted.
     */
    private final Bitmap bUnsynced = tryBitmap(R.drawable.ic_landmark_status_unsyced);

    public LandmarkStatusLayer(Map vtm) {
        super(vtm, layer -> new MarkerRenderer(layer, null));

        Boatpilot.applicationComponent().bus().register(this);
    }

    private Bitmap tryBitmap(int id) {
        try {
            return AndroidGraphics.drawableToBitmap(Boatpilot.getInstance().getDrawable(id));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        Boatpilot.applicationComponent().bus().unregister(this);
    }

    public void addStatusForLandmarks(List<Landmark> landmarks) {

        // Old badges are dropped first, so a list empty of unsynced landmarks clears the layer.
        removeAllItems(false);

        ArrayList<MarkerInterface> items = new ArrayList<>();

        for (Landmark landmark : landmarks) {
            // Null and deleted landmarks never get a badge, even when unsynced.
            if (landmark == null || landmark.isDeleted()) {
                continue;
            }

            if (!landmark.isSynced()) {
                items.add(new StatusMarker(landmark));
            }
        }

        addItems(items);
        update();
    }

    public class StatusMarker implements MarkerInterface {

        protected final Landmark landmark;

        private StatusMarker(Landmark landmark) {
            this.landmark = landmark;
        }

        @Override
        public MarkerSymbol getMarker() {
            // A hotspot at -0.5 and 2.8 of the bitmap size, rather than a named place, shifts the
            // badge off the landmark point; billboard is false.
            return new MarkerSymbol(bUnsynced, -0.5f, 2.8f, false);
        }

        @Override
        public GeoPoint getPoint() {
            return new GeoPoint(landmark.getLat(), landmark.getLon());
        }
    }
}
