/*
 * An immutable route leg holding a start point, an end point and an order number. Sections compare
 * by order number alone, ascending, and ignore their points.
 */
package me.veldabex.boatpilot.map.routes;

import org.oscim.core.GeoPoint;

public final class RouteSection implements Comparable<RouteSection> {
    /**
     * Точка начала участка маршрута
     */
    private final GeoPoint startPoint;

    /**
     * Точка конец участка маршрута
     */
    private final GeoPoint endPoint;

    /**
     * позиция секции маршрута
     */
    private final int order;

    /**
     * The two-point form gives order 0, so sections built this way all compare equal.
     */
    public RouteSection(GeoPoint from, GeoPoint to) {
        this.startPoint = from;
        this.endPoint = to;
        order = 0;
    }

    public RouteSection(GeoPoint from, GeoPoint to, int order) {
        this.startPoint = from;
        this.endPoint = to;
        this.order = order;
    }

    public GeoPoint getStartPoint() {
        return startPoint;
    }

    public GeoPoint getEndPoint() {
        return endPoint;
    }

    public int getOrder() {
        return order;
    }

    @Override
    public int compareTo(RouteSection section) {
        // Integer.compare avoids the overflow that subtracting two order values could cause.
        int compare = Integer.compare(order, section.order);

        if (compare == 0) {
            compare = Integer.compare(order, section.order);
        }
        return compare;
    }
}
