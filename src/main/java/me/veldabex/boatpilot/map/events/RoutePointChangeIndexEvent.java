/*
 * Immutable holder carrying a Route with an old and a new index, all public final and set once in
 * the constructor.
 */
package me.veldabex.boatpilot.map.events;

import me.veldabex.boatpilot.core.domain.entity.Route;

public class RoutePointChangeIndexEvent {
    public final Route route;
    public final int oldIndex;
    public final int newIndex;

    public RoutePointChangeIndexEvent(Route route, int oldIndex, int newIndex) {
        this.route = route;
        this.oldIndex = oldIndex;
        this.newIndex = newIndex;
    }
}
