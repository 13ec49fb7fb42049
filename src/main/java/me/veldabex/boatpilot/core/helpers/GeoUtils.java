/*
 * Static geodesy and unit helpers on a spherical Earth: great-circle distance, forward projection
 * from a bearing and distance, degree spans for a metric length, coordinate range checks, and knot
 * and nautical-mile conversions. Angles are in degrees and distances in meters unless the name
 * says otherwise.
 */
package me.veldabex.boatpilot.core.helpers;

import org.oscim.core.GeoPoint;

public class GeoUtils {
    public static final double  EQUATORIAL_RADIUS = 6378137;
    public static final double  LATITUDE_MAX     = 90d;
    public static final double  LATITUDE_MIN     = -90d;
    public static final double  LONGITUDE_MAX    = 180d;
    public static final double  LONGITUDE_MIN    = -180d;
    private static final double KT2M             = 0.514444444;
    private static final double NM               = 0.000539956803;



    /**
     * Haversine formula on a sphere of radius 6371 km, with the kilometer result scaled to meters;
     * two points one degree of latitude apart give about 111195 m.
     */
    public static double distanceTo(GeoPoint point1, GeoPoint point2) {
        double lat1         = Math.toRadians(point1.getLatitude());
        double lon1         = Math.toRadians(point1.getLongitude());
        double lat2         = Math.toRadians(point2.getLatitude());
        double lon2         = Math.toRadians(point2.getLongitude());

        double radius       = 6371; // Earth radius in kilometers
        double dlat         = lat2 - lat1;
        double dlon         = lon2 - lon1;
        double a            = Math.sin(dlat / 2) * Math.sin(dlat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dlon / 2) * Math.sin(dlon / 2);
        double c            = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

        return (radius * c) * 1000d; // meters
    }


    public static boolean isLatitudeValid(double latitude) {
        return ! (Double.isNaN(latitude) || latitude < LATITUDE_MIN || latitude > LATITUDE_MAX);
    }


    public static boolean isLongitudeValid(double longitude) {
        return ! (Double.isNaN(longitude) || longitude < LONGITUDE_MIN || longitude > LONGITUDE_MAX);
    }


    public static GeoPoint middleOf(GeoPoint p1, GeoPoint p2) {
        double lat = p1.getLatitude();
        lat += (p2.getLatitude() - lat) / 2.0;
        double lon = p1.getLongitude();
        lon += (p2.getLongitude() - lon) / 2.0;
        return new GeoPoint(lat, lon);
    }


    /**
     * Spherical forward formula using EQUATORIAL_RADIUS: the distance in meters becomes an angle
     * in radians, the bearing is in degrees clockwise from north, and the longitude is returned
     * without wrapping into -180..180.
     */
    public static GeoPoint destinationPoint(GeoPoint startPoint, double distance, float bearing) {
        double radianBearing = Math.toRadians(bearing);
        double angularDistance = distance / EQUATORIAL_RADIUS;

        double latitude1 = Math.toRadians(startPoint.getLatitude());
        double longitude1 = Math.toRadians(startPoint.getLongitude());

        double latitude2 = Math.asin(Math.sin(latitude1) * Math.cos(angularDistance) + Math.cos(latitude1) * Math.sin(angularDistance) * Math.cos(radianBearing));

        double longitude2 =  longitude1 + Math.atan2(Math.sin(radianBearing) * Math.sin(angularDistance) *
                Math.cos(latitude1), Math.cos(angularDistance) - Math.sin(latitude1) *
                Math.sin(latitude2));

        return new GeoPoint(Math.toDegrees(latitude2), Math.toDegrees(longitude2));
    }


    public static double longitudeDistance(int meters, double latitude) {
        return 360*meters/(Math.cos(Math.toRadians(latitude))*(EQUATORIAL_RADIUS*Math.PI*2));
    }


    /**
     * Gives the signed turn from angle1 to angle2 in (-180, 180]: for 350 to 10 the raw -340 drops
     * to -700, then gains 360 twice to reach 20.
     */
    public static float angleDifference(float angle1, float angle2) {
        float difference = angle2 - angle1;

        if (Math.abs(difference) > 180)
            difference = difference - 360;

        while (difference <= -180)
            difference = difference + 360;

        return difference;
    }


    /**
     * A point at exactly 0,0 counts the same as null, meaning an unset position.
     */
    public static final boolean isNullGeopoint(GeoPoint geopoint) {
        return geopoint == null || (geopoint.getLatitude() == 0 && geopoint.getLongitude() == 0);
    }


    public static double latitudeDistance(int meters) {
        // Degrees of latitude spanned by a length measured on the equatorial circumference: 1000 m
        // gives about 0.008983.
        return 360*meters/(EQUATORIAL_RADIUS*Math.PI*2);
    }


    public static double nmToMeters(double nm) {
        return nm / NM;
    }


    /**
     * Maps angles from -360 upward into 0..360, e.g. -90 becomes 270; values at or below -360 stay
     * negative.
     */
    public static double normalizedAngle(double angle) {
        return (angle + 360d) % 360d;
    }


    public static double toKt(double mps) {
        return mps / KT2M;
    }


    public static double toNm(double meters) {
        return meters*NM;
    }
}
