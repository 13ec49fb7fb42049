/*
 * Formats byte counts for display and scales lengths and speeds given in meters and meters per
 * second by fixed factors.
 */
package me.veldabex.boatpilot.core.helpers;

import java.text.DecimalFormat;

public class UnitConvertor {

    public static String readableFileSize(long size) {

        if (size <= 0) return "0";
        final String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
        // Counts the whole steps of 1024 in size; for example, 1536 gives 1.06, truncated to 1, so
        // the result is 1.5 kB.
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.##").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    private static final double FOOT_IN_METERS = 3.28084;

    public static double metersToFoot(double length) {
        // Multiplying by this factor turns meters into feet; for example, 10 m gives 32.8.
        return length * FOOT_IN_METERS;
    }

    public static double metersToNavalMiles(double length) {
        return length * 0.000539956803;
    }

    public static double msTokt(double length) {
        return length * 1.943844492441;
    }
}
