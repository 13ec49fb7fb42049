/*
 * Turns latitude and longitude into display text, either as decimal numbers with hemisphere
 * letters or as degrees plus decimal minutes; the hemisphere tests are strict, so 0 shows as S or
 * W.
 */
package me.veldabex.boatpilot.map.utils;

import java.text.NumberFormat;

import org.oscim.core.GeoPoint;

public class CoordsFormatter {

    public static String asDecimal(GeoPoint geoPoint) {
        // Uses the default locale's NumberFormat, so the decimal separator follows the device, and
        // the number is printed with its sign.
        return NumberFormat.getInstance().format(geoPoint.getLatitude()) +
            (geoPoint.getLatitude() > 0 ? 'N' : 'S') + " " +
            (geoPoint.getLongitude() > 0 ? 'E' : 'W') +
            NumberFormat.getInstance().format(geoPoint.getLongitude());
    }

    public static String asDegrees(double lat, double lon) {
        // Puts the hemisphere letter first, then passes the value to decimalToDMS, which drops the
        // sign.
        return (lat > 0 ? 'N' : 'S') + decimalToDMS(lat) + " " +
            (lon > 0 ? 'E' : 'W') + decimalToDMS(lon);
    }

    /**
     * Gives the same text as decimalToDMS, but takes whole degrees with floor after making the
     * value non-negative.
     */
    public static String decimalToDMS2(double coord) {
        coord = coord > 0 ? coord : -coord;
        int floorDeg = (int) Math.floor(coord);
        double minutes = (coord - floorDeg) * 60;
        String degMinPattern = "%d°%s′";
        return String.format(degMinPattern, floorDeg, String.format("%.3f", minutes));
    }

    /**
     * Takes the absolute value, truncates to whole degrees and turns the fraction into minutes
     * with three decimals: 12.5 gives 12°30.000′, and the separator follows the default locale.
     */
    public static String decimalToDMS(double coord) {
        coord = coord > 0 ? coord : -coord;
        String deg = String.valueOf((int) coord);
        double min = coord % 1 * 60;
        String degMinPattern = "%s°%s′";
        return String.format(degMinPattern, deg, String.format("%.3f", min));
    }

    /**
     * Truncates both minutes and seconds and keeps the sign: 12.5125 gives 30.75 minutes, so 30,
     * then 0.75 × 60 = 45 seconds, so 12°30′45″.
     */
    public static String decimalToDMSOld(double coord) {
        String degrees = String.valueOf((int) coord);
        coord = coord % 1;
        coord = coord * 60.0;
        String minutes = String.valueOf((int) coord);
        coord = coord % 1;
        coord = coord * 60.0;
        String seconds = String.valueOf((int) coord);
        return degrees + "°" + minutes + "′" + seconds + "″";
    }

    public static String asDegrees(GeoPoint point) {
        return CoordsFormatter.asDegrees(point.getLatitude(), point.getLongitude());
    }
}
