/*
 * Immutable holder exposing one Route, assigned once in the constructor.
 */
package me.veldabex.boatpilot.map.events;

import me.veldabex.boatpilot.core.domain.entity.Route;

public class RouteLoadEvent {
    public final Route route;

    public RouteLoadEvent(Route route) {
        this.route = route;
    }
}
