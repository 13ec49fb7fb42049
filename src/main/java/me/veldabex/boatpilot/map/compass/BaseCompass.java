/*
 * Base for heading sources. Subclasses write heading and call the Listener with headings,
 * locations and validity changes. Both fields are volatile because subclasses update them from
 * sensor, location or timer callbacks.
 */
package me.veldabex.boatpilot.map.compass;

import android.location.Location;

@Deprecated
public abstract class BaseCompass {

    protected volatile float heading = 0;
    protected volatile Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public float getHeading() {
        return heading;
    }

    public boolean isValid() {
        return true;
    }

    public interface Listener {
        void onHeading(float heading);
        void onLocation(Location location);
        void onValidationChange(boolean isValid);
        void onFeatureIsNotAvailable(Class<? extends BaseCompass> featureClass);
    }
    public void onPause() {}
    public void onResume() {}
}
