/*
 * Draws the shape described by a PolygonSource as a vector overlay, rebuilt only when redraw is
 * called. Redraw clears the layer and then draws nothing for fewer than two points, a line for
 * exactly two, and a polygon for three or more, styled red when the polygon is not simple, such as
 * when its edges cross.
 */
package me.veldabex.boatpilot.map.layers.vtm.layers.poly_report;

import java.util.List;

import org.locationtech.jts.geom.Geometry;
import org.oscim.core.GeoPoint;
import org.oscim.layers.vector.VectorLayer;
import org.oscim.layers.vector.geometries.LineDrawable;
import org.oscim.layers.vector.geometries.PolygonDrawable;
import org.oscim.layers.vector.geometries.Style;
import org.oscim.map.Map;
import org.oscim.utils.geom.GeomBuilder;

/**
 * Lớp phủ bản đồ hiển thị đa giác từ nguồn điểm
 */
public class PolygonLayer extends VectorLayer {
    private final Style POLY_STYLE =
            Style.builder()
                    .fixed(true)
                    .fillColor(0xFF00FF00)
                    .fillAlpha(0.4f)
                    .strokeColor(0xFF006000)
                    .strokeWidth(2f)
                    .build();

    private final Style POLY_STYLE_ERR =
            Style.builder()
                    .fixed(true)
                    .fillColor(0xFFFF0000)
                    .fillAlpha(0.4f)
                    .strokeColor(0xFFFF0000)
                    .strokeWidth(5f)
                    .build();

    /**
     * Nothing is drawn while this is null; set it before calling redraw.
     */
    PolygonSource source;

    public PolygonLayer(Map map) {
        super(map);
    }

    public void setPolygonSource(PolygonSource source) {
        this.source = source;
    }

    public void redraw() {
        // Clearing first means a null source or a short point list leaves the layer empty.
        mDrawables.clear();
        if (source != null) {
            List<GeoPoint> points = source.getPoints();
            // đủ điểm để vẽ
            if (points.size() > 1) {
                if (points.size() > 2) {
                    // đa giác
                    GeomBuilder builder = new GeomBuilder();
                    for (GeoPoint point : points) {
                        builder.point(point.getLongitude(), point.getLatitude());
                    }
                    Geometry geom = builder.toPolygon();
                    // A self-crossing outline, e.g. four points forming a bow tie, is not simple
                    // and gets the red error style.
                    add(new PolygonDrawable(geom, geom.isSimple() ? POLY_STYLE : POLY_STYLE_ERR));
                } else {
                    add(new LineDrawable(points, POLY_STYLE));
                }
            }
        }
        update();
    }

}
