package me.veldabex.boatpilot.map.layers.vtm.layers.poly_report;

import java.util.List;

import org.oscim.core.GeoPoint;

/**
 * Supplies the points of a polygon being edited.
 */
public interface PolygonSource {

    List<GeoPoint> getPoints();

    int getSelectedPoint();

    /**
     * Trạng thái của đa giác đã thay đổi
     */
    boolean isChanged();

}
