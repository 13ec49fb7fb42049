/*
 * Immutable holder pairing a Route with an isNew flag, both public final and set in the
 * constructor.
 */
package me.veldabex.boatpilot.map.events;

import me.veldabex.boatpilot.core.domain.entity.Route;

public class RouteSaveEvent {
    public final Route route;
    public final boolean isNew;

    public RouteSaveEvent(Route route, boolean isNew) {
        this.route = route;
        this.isNew = isNew;
    }
}
