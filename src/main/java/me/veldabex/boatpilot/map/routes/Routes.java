/*
 * A holder of a start point, an end point and a place number, set once in the constructor and
 * exposed only through getters.
 */
package me.veldabex.boatpilot.map.routes;

import org.oscim.core.GeoPoint;

public final class Routes {
    private GeoPoint startPoint;
    private GeoPoint endPoint;
    private int place;

    public Routes(GeoPoint startPoint, GeoPoint endPoint, int place) {
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.place = place;
    }

    public GeoPoint getStartPoint() {
        return startPoint;
    }

    public GeoPoint getEndPoint() {
        return endPoint;
    }

    public int getPlace() {
        return place;
    }
}
