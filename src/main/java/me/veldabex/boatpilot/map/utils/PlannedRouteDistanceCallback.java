package me.veldabex.boatpilot.map.utils;

/**
 * Receives the planned distance of a route
 */
public interface PlannedRouteDistanceCallback {

    /**
     * Called with the total distance planned for the route.
     */
    void setPlannedDistance(double plannedDistance);
}
