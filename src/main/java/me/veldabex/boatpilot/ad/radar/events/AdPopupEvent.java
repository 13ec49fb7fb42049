/*
 * Event object that carries the landmark whose ad popup should show; it only stores it and returns
 * it.
 */
package me.veldabex.boatpilot.ad.radar.events;

import me.veldabex.boatpilot.core.domain.entity.Landmark;

public class AdPopupEvent {
    private Landmark landmark;

    public AdPopupEvent(final Landmark landmark) {
        super();
        this.landmark = landmark;
    }

    public Landmark getLandmark() {
        return landmark;
    }
}
