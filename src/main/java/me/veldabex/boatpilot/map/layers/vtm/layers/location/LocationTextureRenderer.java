/*
 * Draws the device location as one texture that vtm rotates by the last bearing, with an accuracy
 * circle of the given radius. Callers set the texture and both colours, then pass each position
 * through setLocation. On every frame, update picks the colour by whether that position lies
 * inside the viewport's bounding box.
 */
package me.veldabex.boatpilot.map.layers.vtm.layers.location;

import org.oscim.core.Box;
import org.oscim.core.Point;
import org.oscim.layers.Layer;
import org.oscim.map.Map;
import org.oscim.renderer.GLViewport;
import org.oscim.renderer.LocationCallback;
import org.oscim.renderer.atlas.TextureRegion;

/**
 * The location renderer of vtm 0.17 with the texture/bearing API LocationLayer uses: one texture
 * turned by the bearing, the accuracy colour while the location is in view and the indicator
 * colour while it is off screen.
 */
public class LocationTextureRenderer extends org.oscim.renderer.LocationTextureRenderer {

    private final Box box = new Box();
    /**
     * Starts as NaN, so the in-view test fails and the indicator colour is used until the first
     * setLocation.
     */
    private final Point location = new Point(Double.NaN, Double.NaN);
    private int accuracyColor;
    private int indicatorColor;
    private float bearing;

    public LocationTextureRenderer(Map map) {
        // The owning layer adds this renderer to the map only while it is enabled, so the layer
        // vtm asks about is always on.
        super(map, new Layer(map) {
        });
        // vtm reads the rotation through this callback, so the bearing stored by setLocation takes
        // effect without any further call.
        setCallback(new LocationCallback() {
            @Override
            public boolean hasRotation() {
                return true;
            }

            @Override
            public float getRotation() {
                return bearing;
            }
        });
    }

    public void setTextureRegion(TextureRegion region) {
        // Arrow and marker get the same bitmap, so the texture is drawn whichever of the two the
        // superclass chooses.
        setBitmapArrow(region.texture.bitmap);
        setBitmapMarker(region.texture.bitmap);
    }

    public void setAccuracyColor(int color) {
        accuracyColor = color;
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
    }

    public void setLocation(double x, double y, float bearing, double radius) {
        this.bearing = bearing;
        location.x = x;
        location.y = y;
        setLocation(x, y, radius);
    }

    @Override
    public synchronized void update(GLViewport v) {
        v.getBBox(box, 0);
        // The colour is set before super.update so the frame being prepared already uses it.
        setColor(box.contains(location) ? accuracyColor : indicatorColor);
        super.update(v);
    }
}
