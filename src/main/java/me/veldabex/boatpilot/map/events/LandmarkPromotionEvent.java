/*
 * Immutable holder pairing a Landmark with a string resource id.
 */
package me.veldabex.boatpilot.map.events;

import androidx.annotation.StringRes;

import me.veldabex.boatpilot.core.domain.entity.Landmark;

@Deprecated
public class LandmarkPromotionEvent {
    public final Landmark landmark;
    public final int textRes;

    public LandmarkPromotionEvent(Landmark landmark, @StringRes int textRes) {
        this.landmark = landmark;
        this.textRes = textRes;
    }
}
