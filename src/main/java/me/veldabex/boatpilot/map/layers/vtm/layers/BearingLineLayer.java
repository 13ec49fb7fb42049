/*
 * Draws a white line on the map from the boat's last position toward its heading, and recomputes
 * it on every sensor update. The constructor registers a listener for combined location and
 * heading. Headings from one source apply at once, while native ones pass through an animated
 * angle whose callback writes the same field, so the line turns smoothly. onDetach removes the
 * listener.
 */
package me.veldabex.boatpilot.map.layers.vtm.layers;

import me.veldabex.boatpilot.common_service.CommonServiceClient;
import me.veldabex.boatpilot.common_service.misc.shared.DataSource;
import me.veldabex.boatpilot.common_service.misc.shared.DefaultSensorEvents;
import me.veldabex.boatpilot.common_service.misc.shared.SensorEvents;
import me.veldabex.boatpilot.hud2.AnimatedAngle;

import org.oscim.backend.canvas.Color;
import org.oscim.core.GeoPoint;
import org.oscim.core.MercatorProjection;
import org.oscim.core.Point;
import org.oscim.layers.vector.PathLayer;
import org.oscim.map.Map;
import org.oscim.utils.math.MathUtils;

public class BearingLineLayer extends PathLayer {
    private double lat = 0.0d;
    private double lon = 0.0d;
    /**
     * Float.MIN_VALUE marks that no heading has been received yet; drawBearing does nothing until
     * a real heading replaces it.
     */
    private float heading = Float.MIN_VALUE;
    private final AnimatedAngle animatedHeading = new AnimatedAngle((source, heading) -> {
        BearingLineLayer.this.heading = heading;
        drawBearing();
    });
    private final SensorEvents sensorEvents = new DefaultSensorEvents() {
        @Override
        public void onCombinedHeading(int id, float heading, DataSource source) {
            switch (source) {
                case BOATGOD:
                    BearingLineLayer.this.heading = heading;
                    drawBearing();
                    break;
                case NATIVE:
                    animatedHeading.submit(source, heading);
                    break;
            }
        }

        @Override
        public void onCombinedLocation(int id, double lat, double lon, DataSource source) {
            BearingLineLayer.this.lat = lat;
            BearingLineLayer.this.lon = lon;
            drawBearing();
        }
    };

    public BearingLineLayer(Map map) {
        super(map, Color.parseColor("#ffffff"), 2.0f);
        CommonServiceClient.getInstance().addSensorEventsListener(sensorEvents, true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        CommonServiceClient.getInstance().removeSensorEventsListener(sensorEvents);
    }

    private void drawBearing() {
        // An IllegalArgumentException from the projection is swallowed, which leaves the
        // previously set line in place.
        try {
            // A zero latitude or longitude is treated as no fix yet, so nothing is drawn until
            // both are non-zero.
            if (this.lat != 0.0d && this.lon != 0.0d && this.heading != Float.MIN_VALUE) {
                long mapSize = MercatorProjection.getMapSizeWithScale(map().getMapPosition().scale);
                Point currentLocation = MercatorProjection.getPixel(new GeoPoint(this.lat, this.lon), mapSize);
                // The end point lies scale*10 pixels from the boat in scaled map pixels; y is
                // subtracted because pixel y grows southward. For heading 90, sin is 1 and cos is
                // 0, so the point lies due east.
                Point bearingPoint = new Point(
                        currentLocation.x + ((map().getMapPosition().scale * 10) * MathUtils.sinDeg(this.heading)),
                        currentLocation.y - (MathUtils.cosDeg(this.heading) * (map().getMapPosition().scale * 10)));
                GeoPoint bearingPointG = MercatorProjection.fromPixels(bearingPoint.x, bearingPoint.y, mapSize);

                setLineString(new double[] {this.lon, this.lat, bearingPointG.getLongitude(), bearingPointG.getLatitude()});
            }
        } catch (IllegalArgumentException e) {
        }
    }
}
