/*
 * Renders the editing preview for moving a landmark: a dashed red line from its previous to its
 * current position, and a white, red-ringed circle at the previous position. The layer forwards
 * every setter to a private bucket renderer, which stores the value and asks the map to render.
 * Each frame, update rebuilds the buckets from the stored points, or clears them when the renderer
 * is disabled. setEnabled must reach the renderer as well as the layer, since update only draws
 * while the renderer's own flag is set.
 */
package me.veldabex.boatpilot.map.layers.vtm.layers;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.core.helpers.BucketUtils;
import me.veldabex.boatpilot.map.layers.landmarks.LandmarkType;

import org.oscim.android.canvas.AndroidGraphics;
import org.oscim.backend.canvas.Bitmap;
import org.oscim.core.GeoPoint;
import org.oscim.core.MercatorProjection;
import org.oscim.core.Point;
import org.oscim.core.PointF;
import org.oscim.core.Tile;
import org.oscim.layers.GenericLayer;
import org.oscim.map.Map;
import org.oscim.renderer.BucketRenderer;
import org.oscim.renderer.GLViewport;
import org.oscim.renderer.bucket.RenderBucket;
import org.oscim.renderer.bucket.SymbolBucket;
import org.oscim.renderer.bucket.SymbolItem;
import org.oscim.theme.styles.CircleStyle;
import org.oscim.theme.styles.LineStyle;
import org.oscim.utils.geom.GeometryUtils;
import org.oscim.utils.pool.Inlist;

public class EditingLandmarkLayer extends GenericLayer {
    EditingLandmarkRenderer renderer;

    public EditingLandmarkLayer(Context context, Map map) {
        super(map, new EditingLandmarkRenderer(context, map));
        this.renderer = (EditingLandmarkRenderer) getRenderer();
    }

    public void clear() {
        renderer.clear();
    }

    public void setLandmarkType(LandmarkType lt) {
        renderer.setLandmarkType(lt);
    }

    public void setPreviousPosition(GeoPoint gp) {
        renderer.setPreviousPosition(gp);
    }

    public void setCurrentPosition(GeoPoint gp) {
        renderer.setCurrentPosition(gp);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        renderer.setEnabled(enabled);
    }

    /**
     * The setters write these fields and update reads them; map.render() after each write requests
     * a new frame.
     */
    private static class EditingLandmarkRenderer extends BucketRenderer {
        private GeoPoint prevGp = null;
        private GeoPoint curGp = null;
        private Bitmap landmarkCurBitmap = null;
        protected final Point mMapPoint = new Point();
        /**
         * Holds four corner points as x,y pairs of the visible map extent, refilled each update
         * and used for clipping.
         */
        private final float[] mBox = new float[8];
        boolean enabled = false;

        private final LineStyle diffLineStyle;
        private final CircleStyle prevCircleStyle;

        private final Map map;

        public EditingLandmarkRenderer(Context context, Map map) {
            this.map = map;

            Resources r = context.getResources();

            float strokeWidth = r.getDimensionPixelSize(R.dimen.map_route_line_stroke_width);
            int stipple = r.getDimensionPixelSize(R.dimen.map_route_line_stipple);
            float pointStrokeWidth = r.getDimensionPixelSize(R.dimen.map_route_point_stroke_width);
            float pointRadius = r.getDimensionPixelSize(R.dimen.map_route_point_radius);

            // Line width and dash width are two thirds of the route stroke width, so 12 px becomes
            // 8 px; stippleColor 0 leaves the gaps transparent.
            diffLineStyle = LineStyle.builder()
                    .color(r.getColor(R.color.red))
                    .strokeWidth(strokeWidth * 2 / 3)
                    .stipple(stipple)
                    .stippleColor(0)
                    .stippleWidth(strokeWidth * 2 / 3)
                    .fixed(true)
                    .build();

            prevCircleStyle = CircleStyle.builder()
                    .color(r.getColor(R.color.route_white))
                    .strokeColor(r.getColor(R.color.red))
                    .strokeWidth(pointStrokeWidth)
                    .radius(pointRadius)
                    .scaleRadius(true)
                    .build();
        }

        public void setLandmarkType(LandmarkType lt) {
            landmarkCurBitmap = AndroidGraphics.drawableToBitmap(Boatpilot.getInstance().getDrawable(lt.getResource()));
            map.render();
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
            map.render();
        }

        public void clear() {
            Log.d("app", "EditingLandmarkRenderer.clear()");
            prevGp = null;
            curGp = null;
            landmarkCurBitmap = null;
            map.render();
        }

        public void setPreviousPosition(GeoPoint gp) {
            Log.d("app", "EditingLandmarkRenderer.setPreviousPosition(" + gp + ")");
            prevGp = gp;
            map.render();
        }

        public void setCurrentPosition(GeoPoint gp) {
            Log.d("app", "EditingLandmarkRenderer.setCurrentPosition(" + gp + ")");
            curGp = gp;
            map.render();
        }

        @Override
        public void update(GLViewport v) {
            // b stays null when disabled, so buckets.set(null) below empties the layer instead of
            // leaving the last preview on screen.
            RenderBucket b = null;
            if (enabled) {
                try {
                    double x = v.pos.x;
                    double y = v.pos.y;
                    float tileScale = (float) (Tile.SIZE * v.pos.scale);

                    mMapPosition.copy(v.pos);
                    // The bearing is negated on the renderer's copy only, leaving the viewport
                    // position untouched.
                    mMapPosition.bearing = -mMapPosition.bearing;

                    // Extents are widened by half a tile so that shapes near the edge are kept.
                    map.viewport().getMapExtents(mBox, Tile.SIZE / 2);

                    Log.d("app", "prevGp = " + prevGp + ", curGp = " + curGp);

                    // The line needs both endpoints; with only a previous position just the circle
                    // is drawn, and with neither nothing is.
                    if (prevGp != null && curGp != null)
                        b = Inlist.appendList(b, BucketUtils.getLineBucket(mMapPosition, prevGp, curGp, diffLineStyle, true));

                    if (prevGp != null)
                        b = Inlist.appendList(b, BucketUtils.getCircleBucket(mMapPosition, mBox, prevGp, prevCircleStyle));
                } catch (Exception e) {
                    // A failure is only logged; any buckets appended before it are still set and
                    // compiled below.
                    Log.d("app", "EditingLandmarkRenderer.update", e);
                }
            }

            buckets.set(b);
            buckets.prepare();
            compile();
        }

        /**
         * Builds a symbol bucket for bitmap at gp, offset from x,y and scaled by s, and appends it
         * to item only if it falls inside mBox; a null gp returns item unchanged.
         */
        private RenderBucket appendLandmark(RenderBucket item, Bitmap bitmap, GeoPoint gp, double x, double y, double s, long mapSize) {
            if (gp != null) {
                MercatorProjection.project(gp, mMapPoint);

                double px = mMapPoint.x;
                double py = mMapPoint.y;

                // Takes the point's offset from x,y and scales it by s.
                float dx = (float) ((px - x) * s);
                float dy = (float) ((py - y) * s);

                // wrap around horizontally
                if (dx > mapSize) {
                    // For example, with mapSize 1000, dx 1200 becomes 1200-2000 = -800.
                    dx -= (mapSize << 1);
                } else if (dx < -mapSize) {
                    dx += (mapSize << 1);
                }

                if (GeometryUtils.pointInPoly(dx, dy, mBox, 8, 0)) {
                    SymbolItem marker = SymbolItem.pool.get();
                    marker.set(dx, dy, bitmap, 0, true);
                    // Offset 0.5,1 anchors the bitmap at its bottom centre on the point.
                    marker.offset = new PointF(0.5f, 1f);

                    SymbolBucket pointBucket = new SymbolBucket();
                    pointBucket.addSymbol(marker);
                    item = Inlist.appendList(item, pointBucket);
                }
            }
            return item;
        }

    }

}
