/*
 * Immutable holder pairing a Route with one index, neither of which is checked on construction.
 */
package me.veldabex.boatpilot.map.events;

import me.veldabex.boatpilot.core.domain.entity.Route;

public class RoutePointDeleteEvent {
    public final Route route;
    public final int index;

    public RoutePointDeleteEvent(Route route, int index) {
        this.route = route;
        this.index = index;
    }
}
