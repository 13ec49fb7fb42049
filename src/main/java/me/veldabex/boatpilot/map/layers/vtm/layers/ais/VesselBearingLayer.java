/*
 * Converts each vessel position to world pixels at the current map scale and offsets it 10 pixels
 * along the heading. It converts that end point back to latitude and longitude and adds a line
 * drawable between the two points. Each setVessels call replaces every previous line and then
 * requests an update.
 */
package me.veldabex.boatpilot.map.layers.vtm.layers.ais;

import java.util.List;

import me.veldabex.boatpilot.providers.ais.Vessel;

import org.oscim.core.MapPosition;
import org.oscim.core.MercatorProjection;
import org.oscim.layers.vector.VectorLayer;
import org.oscim.layers.vector.geometries.LineDrawable;
import org.oscim.layers.vector.geometries.Style;
import org.oscim.map.Map;
import org.oscim.utils.math.MathUtils;

/**
 * Draws a heading line for each AIS vessel.
 */
final class VesselBearingLayer extends VectorLayer {

    private static final int LINE_COLOR = Integer.MAX_VALUE;
    private static final int LINE_WIDTH = 2;

    private final MapPosition mTempMapPosition = new MapPosition();

    private final Style mLineStyle;

    public VesselBearingLayer(Map map) {
        super(map);
        mLineStyle =
                Style.builder()
                        .strokeWidth(LINE_WIDTH)
                        .strokeColor(LINE_COLOR)
                        .build();
    }

    public void setVessels(List<Vessel> vessels) {
        // Reads the current viewport into a reused position object. enclosureXY is the world's
        // width and height in pixels at that scale.
        mMap.viewport().getMapPosition(mTempMapPosition);

        final double zoom = mTempMapPosition.scale;
        final long enclosureXY = MercatorProjection.getMapSizeWithScale(zoom);

        // Clearing and rebuilding the drawables happen in one block synchronized on the layer, so
        // the old and new line sets are never mixed.
        synchronized (this) {
            mDrawables.clear();

            for (Vessel v : vessels) {
                final double lat = v.getLatitude();
                final double lon = v.getLongitude();
                final double pixelX = MercatorProjection.longitudeToPixelX(lon, enclosureXY);
                final double pixelY = MercatorProjection.latitudeToPixelY(lat, enclosureXY);
                final float bearing = (float)v.getHeading();

                // line length in pixels stays the same on screen at every map scale
                final double lineLength = 10.0;
                // Heading is in degrees clockwise from north. Sine gives the x offset, and cosine
                // is subtracted from y because pixel y grows southward. For example, heading 0
                // moves the end to (x, y-10) and heading 90 moves it to (x+10, y).
                final double destPixelX = pixelX + (MathUtils.sinDeg(bearing) * lineLength);
                final double destPixelY = pixelY - (lineLength * MathUtils.cosDeg(bearing));
                // Vessels whose line end falls outside the world square get no line.
                if ((destPixelX < 0) ||
                        (destPixelX > enclosureXY) ||
                        (destPixelY < 0) ||
                        (destPixelY > enclosureXY)) {
                    continue;
                }

                final double destLat = MercatorProjection.pixelYToLatitude(destPixelY, enclosureXY);
                final double destLon = MercatorProjection.pixelXToLongitude(destPixelX, enclosureXY);

                // Coordinates are longitude/latitude pairs, start first and end second.
                final double[] coordinates = {lon, lat, destLon, destLat};

                add(new LineDrawable(coordinates, mLineStyle));
            }

            update();
        }
    }

}
