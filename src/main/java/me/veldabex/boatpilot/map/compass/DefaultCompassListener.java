/*
 * An adapter with empty bodies for all four Listener callbacks, so subclasses override only the
 * ones they use.
 */
package me.veldabex.boatpilot.map.compass;

import android.location.Location;

@Deprecated
public abstract class DefaultCompassListener implements BaseCompass.Listener {

    @Override
    public void onHeading(float heading) {}

    @Override
    public void onLocation(Location location) {}

    @Override
    public void onValidationChange(boolean isValid) {}

    @Override
    public void onFeatureIsNotAvailable(Class<? extends BaseCompass> featureClass) {}
}
