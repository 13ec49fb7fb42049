/*
 * Draws the polygon editing aid on the VTM map: a circle marker on the selected vertex and a
 * stippled line from it to the map center and on to the next vertex. On each update it copies the
 * map position, rebuilds both buckets in screen coordinates from the PolygonSource, and compiles
 * them. Nothing is built until setPolygonSource supplies a source. The styles are read once from
 * Android resources in the constructor.
 */
package me.veldabex.boatpilot.map.layers.vtm.layers.poly_report;

import android.content.res.Resources;

import java.lang.reflect.Constructor;
import java.util.List;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.R;

import org.oscim.core.GeoPoint;
import org.oscim.core.GeometryBuffer;
import org.oscim.core.Point;
import org.oscim.core.Tile;
import org.oscim.map.Map;
import org.oscim.renderer.BucketRenderer;
import org.oscim.renderer.GLViewport;
import org.oscim.renderer.bucket.CircleBucket;
import org.oscim.renderer.bucket.LineBucket;
import org.oscim.renderer.bucket.RenderBucket;
import org.oscim.theme.styles.CircleStyle;
import org.oscim.theme.styles.LineStyle;
import org.oscim.utils.pool.Inlist;

public class PolyControlsRenderer extends BucketRenderer {

    private final Map map;

    private final LineStyle plannedLineStyle;
    private final CircleStyle selCircleStyle;

    private PolygonSource source = null;

    final private float[] mBox = new float[8];

    public PolyControlsRenderer(Map map) {
        this.map = map;
        Resources res = Boatpilot.applicationComponent().context().getResources();

        // lineScale is a float, so lineScale * 2/3 is evaluated left to right in float arithmetic.
        // A 9 px dimension gives 18 / 3 = 6 px, where an integer 2/3 would have given 0.
        final float lineScale = res.getDimensionPixelSize(R.dimen.map_route_line_stroke_width);

        selCircleStyle = CircleStyle.builder()
                .color(res.getColor(R.color.poly_selected_point))
                .strokeColor(res.getColor(R.color.route_black))
                .strokeWidth(res.getDimensionPixelSize(R.dimen.poly_current_marker_stroke))
                .radius(res.getDimensionPixelSize(R.dimen.poly_current_marker_radius))
                .scaleRadius(true)
                .build();


        plannedLineStyle = LineStyle.builder()
                .color(res.getColor(R.color.route_blue))
                .strokeWidth(lineScale * 2/3)
                .stipple(res.getDimensionPixelSize(R.dimen.map_route_line_stipple))
                .stippleColor(0)
                .stippleWidth(lineScale * 2/3)
                .fixed(true)
                .build();

    }

    public void setPolygonSource(PolygonSource source) {
        this.source = source;
    }

    @Override
    public void update(GLViewport v) {
        // Without a source the method returns before set, so the buckets from the previous frame
        // stay as they are.
        if (source == null) {
            return;
        }
        // BucketRenderer draws its buckets relative to mMapPosition, and that position's center
        // also becomes a point of the guide line. It must therefore be taken from this frame's
        // viewport before the geometry is built.
        mMapPosition.copy(v.pos);

        map.viewport().getMapExtents(mBox, Tile.SIZE / 2);

        // set replaces the whole bucket list with the newly built chain, dropping the last frame's
        // geometry; prepare and compile then upload it.
        buckets.set(makePolyData());

        buckets.prepare();

        compile();
    }

    /**
     * Returns a chain with the circle first and the line second, or null when nothing is selected.
     * getSelectedPoint already reads as -1 for an empty list, so the get calls stay in range.
     */
    private RenderBucket makePolyData() {
        RenderBucket tail = null;

        final int selPoint = source.getSelectedPoint();
        final List<GeoPoint> points = source.getPoints();

        if (selPoint > -1) {
            tail = Inlist.appendList(tail, getCircle(points.get(selPoint), selCircleStyle));
        }

        // line from the selected point through the map center to the following point
        if (points.size() > 0 && selPoint > -1) {
            GeoPoint startGeoPoint = points.get(selPoint);
            // The index wraps past the last point: with 3 points and selection 2, nextIdx is 0.
            // With a single point nextIdx equals selPoint, so the next point is null and only the
            // segment to the map center is drawn.
            final int nextIdx = (selPoint + 1) % points.size();
            GeoPoint endGeoPoint = nextIdx == selPoint ? null : points.get(nextIdx);
            // getLine takes start, middle, end, so the following point goes in as middle and the
            // map center as end. getLine writes start, end, middle, which gives the order selected
            // point, center, next point.
            tail = Inlist.appendList(tail, getLine(startGeoPoint, endGeoPoint, mMapPosition.getGeoPoint(), plannedLineStyle, true));
        }

        return tail;
    }

    private CircleBucket getCircle(GeoPoint pt, CircleStyle style) {
        CircleBucket cb = new CircleBucket(0);
        cb.circle = style;

        Point xy = new Point();
        map.viewport().toScreenPoint(pt, xy);

        GeometryBuffer geom = new GeometryBuffer();
        geom.type = GeometryBuffer.GeometryType.POINT;
        geom.addPoint((float) xy.x, (float) xy.y);
        cb.addCircle(geom);

        return cb;
    }

    /**
     * Builds an open polyline of two or three screen points in the order start, end, middle. With
     * testTexture set it first tries to create the textured bucket, and falls back to a plain
     * LineBucket if any step of that reflective creation throws.
     */
    private LineBucket getLine(GeoPoint start, GeoPoint middle, GeoPoint end, LineStyle style, boolean testTexture) {

        LineBucket lb = null;

        if (testTexture) {
            // LineTexBucket's constructor is not accessible, so it is created via reflection
            try {
                Class<?> cls = Class.forName("org.oscim.renderer.bucket.LineTexBucket");

                Constructor<?> c = cls.getDeclaredConstructor(int.class);
                c.setAccessible(true);

                lb = (LineBucket) c.newInstance(0);

            } catch (Exception e) {
            }
        }

        if (lb == null)
            lb = new LineBucket(0);

        lb.line = style;

        // Two floats per point: 4 for start and end, 6 when middle is present.
        int end_pos = middle == null ? 4 : 6;

        float[] line = new float[end_pos];

        Point p = new Point();

        map.viewport().toScreenPoint(start, p);
        line[0] = (float) p.x;
        line[1] = (float) p.y;

        map.viewport().toScreenPoint(end, p);
        line[2] = (float) p.x;
        line[3] = (float) p.y;

        if (middle != null) {
            map.viewport().toScreenPoint(middle, p);
            line[4] = (float) p.x;
            line[5] = (float) p.y;
        }

        // false leaves the polyline open, so no segment joins the last point back to the first.
        lb.addLine(line, end_pos, false);

        return lb;
    }
}
