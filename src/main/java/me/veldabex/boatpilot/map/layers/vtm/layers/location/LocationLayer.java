/*
 * Shows the boat's position and heading on the map as a texture marker driven by sensor events
 * from the shared service client. Location events store latitude and longitude; heading events
 * arrive either directly or, for NATIVE sources, through an angle animator. Every update goes
 * through updateMarker, which projects the stored position and passes it with the heading to the
 * renderer. The listener is registered in the constructor and removed on detach.
 */
package me.veldabex.boatpilot.map.layers.vtm.layers.location;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.common_service.CommonServiceClient;
import me.veldabex.boatpilot.common_service.misc.shared.DataSource;
import me.veldabex.boatpilot.common_service.misc.shared.DefaultSensorEvents;
import me.veldabex.boatpilot.common_service.misc.shared.SensorEvents;
import me.veldabex.boatpilot.hud2.AnimatedAngle;

import org.oscim.android.canvas.AndroidGraphics;
import org.oscim.backend.CanvasAdapter;
import org.oscim.backend.canvas.Bitmap;
import org.oscim.backend.canvas.Color;
import org.oscim.core.MercatorProjection;
import org.oscim.layers.Layer;
import org.oscim.map.Map;
import org.oscim.renderer.atlas.TextureAtlas;
import org.oscim.renderer.atlas.TextureRegion;
import org.oscim.renderer.bucket.TextureItem;

public class LocationLayer extends Layer {
    private double lat = 0.0d;
    private double lon = 0.0d;
    private float heading = 0.0f;
    /**
     * Each value the animator reports becomes the heading and redraws the marker, so NATIVE
     * headings are drawn through it rather than directly.
     */
    private final AnimatedAngle animatedHeading = new AnimatedAngle(((dataSource, value) -> {
        heading = value;
        updateMarker();
    }));
    private LocationTextureRenderer locationRenderer;
    private boolean navEnabled;
    private final SensorEvents sensorEvents = new DefaultSensorEvents() {
        @Override
        public void onCombinedHeading(int id, float value, DataSource dataSource) {
            // BOATGOD headings are drawn at once, while NATIVE headings are handed to the
            // animator, which later calls back with the values to draw.
            switch (dataSource) {
                case BOATGOD:
                    LocationLayer.this.heading = value;
                    updateMarker();
                    break;
                case NATIVE:
                    animatedHeading.submit(dataSource, value);
                    break;
                default:
                    // ignore other data sources
            }
        }

        @Override
        public void onCombinedLocation(int id, double value1, double value2, DataSource dataSource) {
            // value1 is taken as latitude and value2 as longitude, matching how updateMarker
            // projects them.
            LocationLayer.this.lat = value1;
            LocationLayer.this.lon = value2;
            updateMarker();
        }
    };

    public LocationLayer(Map map) {
        this(map, CanvasAdapter.getScale());
    }

    public LocationLayer(Map map, float screenRatio) {
        super(map);
        // initRenderer's updateMarker call enables the layer, so the later setEnabled(false) keeps
        // it hidden until the first sensor event arrives.
        initRenderer();
        CommonServiceClient.getInstance().addSensorEventsListener(sensorEvents, true);
        setEnabled(false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregistering stops a detached layer from receiving events and redrawing.
        CommonServiceClient.getInstance().removeSensorEventsListener(sensorEvents);
    }

    private void initRenderer() {
        Bitmap bitmap = AndroidGraphics.drawableToBitmap(Boatpilot.getInstance().getDrawable(R.drawable.boat3));
        TextureItem textureItem = new TextureItem(bitmap);
        TextureRegion textureRegion = new TextureRegion(textureItem, new TextureAtlas.Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
        locationRenderer = new LocationTextureRenderer(map());
        locationRenderer.setTextureRegion(textureRegion);
        locationRenderer.setAccuracyColor(Color.get(50, 50, 255));
        locationRenderer.setIndicatorColor(0xFFFF00FF);
        locationRenderer.setBillboard(false);
        locationRenderer.setAnimate(false);
        // Assigning the base Layer's renderer makes this renderer the one drawn for the layer.
        mRenderer = locationRenderer;
        updateMarker();
    }

    private void updateMarker() {
        // Any event, even one discarded below, makes the layer visible.
        if (!isEnabled()) {
            setEnabled(true);
        }

        // no position or heading known yet
        if ((this.lat == 0.0) || (this.lon == 0.0) || (heading == Float.MIN_VALUE)) {
            return;
        }

        double mx = MercatorProjection.longitudeToX(this.lon);
        double my = MercatorProjection.latitudeToY(this.lat);

        locationRenderer.setLocation(mx, my, heading, 0);
    }
}
