/*
 * Orders route points by distanceNM, ascending. It uses Double.compare, so equal distances give 0
 * and NaN sorts after all numbers.
 */
package me.veldabex.boatpilot.map.routes;

import java.util.Comparator;

public class RoutePointDistanceComparator implements Comparator<RoutePoint> {
    @Override
    public int compare(RoutePoint routePoint1, RoutePoint routePoint2) {
        int compare = Double.compare(routePoint1.getDistanceNM(), routePoint2.getDistanceNM());

        if (compare == 0) {
            compare = Double.compare(routePoint1.getDistanceNM(), routePoint2.getDistanceNM());
        }
        return compare;
    }
}
