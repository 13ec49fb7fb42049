/*
 * Immutable holder carrying one Route in a public final field.
 */
package me.veldabex.boatpilot.map.events;

import me.veldabex.boatpilot.core.domain.entity.Route;

public class RouteCreateEvent {
    public final Route route;

    public RouteCreateEvent(Route route) {
        this.route = route;
    }
}
