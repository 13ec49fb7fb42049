/*
 * Immutable holder pairing a Route with one index, both public final fields assigned in the
 * constructor.
 */
package me.veldabex.boatpilot.map.events;

import me.veldabex.boatpilot.core.domain.entity.Route;

public class RoutePointAddEvent {
    public final Route route;
    public final int index;

    public RoutePointAddEvent(Route route, int index) {
        this.route = route;
        this.index = index;
    }
}
