/*
 * Draws one boat icon at the position and heading taken from a TrackAnimator.
 * fillFromTrackAnimator stores the location and heading, sets a change flag and requests a frame.
 * The renderer's update rebuilds the symbol only while that flag is set, placing the icon at its
 * pixel offset from the map center and rotating it by the heading relative to the map bearing.
 * Both methods are synchronized on the renderer, so the stored location, heading and previous
 * location are never read mid-update.
 */
package me.veldabex.boatpilot.map.layers.vtm.layers.tracker;

import android.graphics.drawable.Drawable;

import java.util.concurrent.atomic.AtomicBoolean;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.map.utils.BearingTools;
import me.veldabex.boatpilot.tracker2.TrackAnimator;

import org.oscim.android.canvas.AndroidGraphics;
import org.oscim.backend.canvas.Bitmap;
import org.oscim.core.GeoPoint;
import org.oscim.core.MercatorProjection;
import org.oscim.core.PointF;
import org.oscim.core.Tile;
import org.oscim.layers.Layer;
import org.oscim.map.Map;
import org.oscim.renderer.BucketRenderer;
import org.oscim.renderer.GLViewport;
import org.oscim.renderer.atlas.TextureAtlas;
import org.oscim.renderer.atlas.TextureRegion;
import org.oscim.renderer.bucket.SymbolBucket;
import org.oscim.renderer.bucket.SymbolItem;
import org.oscim.renderer.bucket.TextureItem;
import org.oscim.utils.geom.GeometryUtils;

public class TrackerBoatLayer extends Layer {
    public TrackerBoatLayer(Map map) {
        super(map);
        mRenderer = new TrackerBoatRenderer(map);
    }

    public void fillFromTrackAnimator(TrackAnimator trackAnimator){
        ((TrackerBoatRenderer)mRenderer).fillFromTrackAnimator(trackAnimator);
    }

    static class TrackerBoatRenderer extends BucketRenderer {

        private final Map map;
        /**
         * Centers the icon on the boat's position.
         */
        private static final PointF CENTER_OFFSET = new PointF(0.5f, 0.5f);

        private final TextureRegion trBoat;
        private final SymbolBucket symbolBucket = new SymbolBucket();
        private final float[] box = new float[8];

        private GeoPoint prevLocation = null;
        private GeoPoint boatLocation = null;
        /**
         * Float.MIN_VALUE means no heading is known; the heading is then derived from the previous
         * location.
         */
        private float boatHeading = Float.MIN_VALUE;
        /**
         * Starts true, so the first frame builds the buckets.
         */
        private final AtomicBoolean update = new AtomicBoolean(true);

        public TrackerBoatRenderer(Map map) {
            this.map = map;
            Drawable boatDrawable = Boatpilot.getInstance().getDrawable(R.drawable.boat_track);
            Bitmap bmp = AndroidGraphics.drawableToBitmap(boatDrawable);
            // The texture region spans the whole bitmap.
            trBoat = new TextureRegion(new TextureItem(bmp), new TextureAtlas.Rect(0, 0, bmp.getWidth(), bmp.getHeight()));
        }

        @Override
        public synchronized void update(GLViewport v) {
            // Between changes, frames reuse the last compiled buckets and map position, so panning
            // alone does not rebuild them.
            if (!update.get()) return;
            setReady(true);
            // Cleared first, so a null location leaves nothing to draw.
            buckets.clear();
            if (boatLocation != null) {
                mMapPosition.copy(v.pos);

                final double px = v.pos.x;
                final double py = v.pos.y;
                final double ss = Tile.SIZE * v.pos.scale;
                // Margin in pixels around the view inside which the boat still counts as visible.
                final float halfWidth = 100;

                map.viewport().getMapExtents(box, halfWidth);
                // Half the world width in pixels; e.g. a tile size of 256 at scale 2 gives 512 / 2
                // = 256.
                final long flip = (long) (Tile.SIZE * v.pos.scale) >> 1;

                final float x = (float) ((MercatorProjection.longitudeToX(boatLocation.getLongitude()) - px) * ss);
                final float y = (float) ((MercatorProjection.latitudeToY(boatLocation.getLatitude()) - py) * ss);
                final float x2;
                // Wraps the x offset into the nearest world copy; e.g. with flip 256, x = 400
                // becomes 400 - 512 = -112.
                if (x > flip) {
                    x2 = x - (flip << 1);
                } else if (x < -flip) {
                    x2 = x + (flip << 1);
                } else x2 = x;

                // Returns before compiling and without resetting the flag, so the check runs again
                // on every frame until the boat comes into view.
                if (!GeometryUtils.pointInPoly(x2, y, box, 8, 0)) {
                    return;
                }

                float heading = 0;
                // Without a stored heading, the heading is the bearing from the previous location
                // to this one, or 0 if there is none.
                if (boatHeading == Float.MIN_VALUE) {
                    if (prevLocation != null && boatLocation != null) {
                        heading = (float) prevLocation.bearingTo(boatLocation);
                    }
                } else {
                    heading = boatHeading;
                }
                // prevLocation moves only when the location changes, so repeated calls with the
                // same point keep the last real bearing.
                if (boatLocation != null && !boatLocation.equals(prevLocation)) {
                    prevLocation = boatLocation;
                }

                // The icon is rotated on screen, so the map bearing is subtracted; e.g. heading 90
                // with map bearing 30 gives 60.
                final float heading1 = BearingTools.normalizeDeg(heading - v.pos.bearing);
                final SymbolItem symbolItem = SymbolItem.pool.get();
                symbolItem.set(x2, y, trBoat, heading1, false);
                symbolItem.offset = CENTER_OFFSET;
                // The same SymbolBucket instance is reused on every rebuild.
                symbolBucket.pushSymbol(symbolItem);
                buckets.set(symbolBucket);
            }
            buckets.prepare();
            buckets.compile(true);
            compile();
            // Reset only after a successful compile, so the next rebuild waits for new data.
            update.set(false);
        }

        public synchronized void fillFromTrackAnimator(TrackAnimator trackAnimator) {
            // Reset first, so an animator that is null, gapped or in another state hides the boat.
            boatLocation = null;
            boatHeading = Float.MIN_VALUE;
            if (trackAnimator != null && !trackAnimator.isGapped() &&
                    (trackAnimator.getState() == TrackAnimator.State.STARTED ||
                            trackAnimator.getState() == TrackAnimator.State.STOPPED)) {
                boatLocation = trackAnimator.getLocation();
                boatHeading = trackAnimator.getHeading();
            }
            update.set(true);
            // Asks the map for a new frame so update runs with the new data.
            map.render();
        }
    }
}
