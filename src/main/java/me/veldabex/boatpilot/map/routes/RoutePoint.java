package me.veldabex.boatpilot.map.routes;

import org.oscim.core.GeoPoint;

/**
 * Точка маршрута, имеет дополнительное поле позиции
 */
public final class RoutePoint implements Comparable<RoutePoint>{
    private GeoPoint point;
    private int place;
    private double distanceNM;

    /**
     * инициализация точки
     * @param geoPoint
     */
    public RoutePoint (GeoPoint geoPoint) {
        point = geoPoint;
        place = 0;
        distanceNM = 0;
    }

    /**
     * инициализация точки
     * @param geoPoint
     * @param place позиция точки
     */
    public RoutePoint (GeoPoint geoPoint, int place) {
        point = geoPoint;
        this.place = place;
        distanceNM = 0;
    }

    /**
     * инициализация точки
     * @param geoPoint
     * @param distanceNM удаленность, нм
     */
    public RoutePoint(GeoPoint geoPoint, double distanceNM) {
        point = geoPoint;
        place = 0;
        this.distanceNM = distanceNM;
    }

    /**
     * инициализация точки
     * @param geoPoint
     * @param place позиция точки
     * @param distanceNM удаленность, нм
     */
    public RoutePoint(GeoPoint geoPoint, int place, double distanceNM) {
        point = geoPoint;
        this.place = place;
        this.distanceNM = distanceNM;
    }

    public GeoPoint getGeoPoint () {
        return point;
    }

    public int getPlace(){return place;}

    /**
     * Distance in nautical miles; zero unless given to the constructor.
     */
    public double getDistanceNM() {
        return distanceNM;
    }

    /**
     * Ordering depends only on the wrapped GeoPoint; place and distance are not used.
     */
    @Override
    public int compareTo(RoutePoint routePoint) {
        int compare = getGeoPoint().compareTo(routePoint.getGeoPoint());

        if (compare == 0) {
            compare = getGeoPoint().compareTo(routePoint.getGeoPoint());
        }

        return compare;
    }
}
