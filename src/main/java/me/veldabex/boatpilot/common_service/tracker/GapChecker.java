/*
 * Flags a jump between consecutive location fixes when the speed implied by distance and
 * wall-clock time since the previous fix exceeds 30 m/s. The constructor may seed the previous
 * fix; a null seed makes the first real fix the reference.
 */
package me.veldabex.boatpilot.common_service.tracker;

import android.util.Log;

import me.veldabex.boatpilot.core.helpers.GeoUtils;

import org.oscim.core.GeoPoint;

class GapChecker {
    private static final double GAP_DETECTION_MAX_SPEED = 30; // m/s
    private long lastTs;
    private GeoPoint last = null;

    public GapChecker(GeoPoint lastPoint, long lastTimestamp) {
        this.last = lastPoint;
        this.lastTs = lastTimestamp;
    }

    public boolean isGap(double latitude, double longitude) {
        // A 0,0 fix is ignored entirely and leaves the stored point and time unchanged.
        if (latitude == 0 && longitude == 0) {
            return false;
        }
        GeoPoint gp = new GeoPoint(latitude, longitude);
        if (last == null) {
            last = gp;
            lastTs = System.currentTimeMillis();
            return false;
        }

        long now = System.currentTimeMillis();
        long ts = now - lastTs;
        double distance = GeoUtils.distanceTo(last, gp);
        // Distance times 1000 over elapsed milliseconds. For example, 45 over 1000 ms gives 45,
        // which is a gap, while exactly 30 is not.
        double speed = distance * 1000 / ts;
        // The new fix becomes the reference even when it is a gap, so the next check measures from
        // it.
        last = gp;
        lastTs = now;
        if (speed > GAP_DETECTION_MAX_SPEED) {
            Log.d("track_db", "Gap detected (" + speed + " m/s)");
        }
        return speed > GAP_DETECTION_MAX_SPEED;
    }
}
