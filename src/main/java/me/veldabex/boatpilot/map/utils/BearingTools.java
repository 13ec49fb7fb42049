/*
 * Helpers for compass bearings in degrees: one folds any angle into the range 0 to 360, the other
 * picks the copy of a target bearing that is reached by turning 180 degrees or less.
 */
package me.veldabex.boatpilot.map.utils;

public class BearingTools {

    private static final int CIRCLE_ANGLE = 360;

    private static final int CIRCLE_HALF_ANGLE = 180;

    /**
     * Bring {@code angle} to range [0, 360)
     *
     * @param angle Angle in DEG
     * @return Normalized angle
     */
    public static float normalizeDeg(float angle) {
        // Java's % keeps the sign of the dividend, so -30 % 360 gives -30, and the next line lifts
        // it to 330.
        float normalized = angle % CIRCLE_ANGLE;
        return normalized >= 0 ? normalized : normalized + CIRCLE_ANGLE;
    }

    /**
     * Shifts the target by at most one full turn so that target minus current lies within
     * -180..180: current 350, target 10 gives 370 (turn +20), current 10, target 350 gives -10
     * (turn -20), and a gap of exactly 180 keeps the target as is.
     */
    public static float shortestWayTargetDeg(float currentBearing, float targetBearing) {
        float degrees = targetBearing - currentBearing;
        if (degrees >= 0) {
            return degrees <= CIRCLE_HALF_ANGLE ? targetBearing : targetBearing - CIRCLE_ANGLE;
        } else {
            return -degrees <= CIRCLE_HALF_ANGLE ? targetBearing : targetBearing + CIRCLE_ANGLE;
        }
    }
}
