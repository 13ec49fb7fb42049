/*
 * A GeoPoint with a timestamp, serving as one route element; the time defaults to the moment of
 * construction.
 */
package me.veldabex.boatpilot.map.routes;

import java.util.Date;

import org.oscim.core.BoundingBox;
import org.oscim.core.GeoPoint;

public class RouteElement extends GeoPoint{
    public Date time;
    public RouteElement() {
        this(new GeoPoint(0, 0), new Date());
    }

    public RouteElement(GeoPoint from) {
        this(from, new Date());
    }

    public RouteElement(GeoPoint from, Date time) {
        super(from.getLatitude(), from.getLongitude());
        this.time = time;
    }

    public Date getTime() {
        return time;
    }

    /**
     * Minimums are inclusive and maximums exclusive, so a point lying exactly on the max latitude
     * or max longitude edge is outside.
     */
    public boolean within(BoundingBox box) {
        return (getLatitude()  >= box.getMinLatitude() && getLatitude()  < box.getMaxLatitude())
                && (getLongitude() >= box.getMinLongitude() && getLongitude() < box.getMaxLongitude());
    }
}
