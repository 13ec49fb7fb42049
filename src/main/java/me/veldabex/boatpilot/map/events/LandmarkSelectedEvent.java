/*
 * Immutable holder for one Landmark, set in the constructor and read back through getLandmark.
 */
package me.veldabex.boatpilot.map.events;

import me.veldabex.boatpilot.core.domain.entity.Landmark;

public class LandmarkSelectedEvent {

    private final Landmark landmark;

    public LandmarkSelectedEvent(Landmark landmark) {
        this.landmark = landmark;
    }

    public Landmark getLandmark() {
        return landmark;
    }
}
