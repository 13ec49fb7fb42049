/*
 * Immutable event carrying a single string id for a check-in.
 */
package me.veldabex.boatpilot.ad.radar.events;

public class CheckinEvent {
    private final String id;

    public CheckinEvent(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
