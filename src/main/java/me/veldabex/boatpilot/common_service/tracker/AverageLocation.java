/*
 * Buffers location fixes between flushes and reports their mean position once per flush. submit
 * and the read-and-clear step in flush share the object lock. The callback runs outside that lock,
 * with a timestamp halfway between the previous flush and now.
 */
package me.veldabex.boatpilot.common_service.tracker;

import java.util.ArrayList;

import org.oscim.core.GeoPoint;

class AverageLocation {
    private final ArrayList<GeoPoint> collectedLocations;
    private long lastFlushTs;

    public AverageLocation() {
        collectedLocations = new ArrayList<>();
        lastFlushTs = 0;
    }

    public synchronized void submit(double latitude, double longitude) {
        // Skips any fix where either coordinate is exactly zero, not only the 0,0 point.
        if (latitude != 0 && longitude != 0) {
            collectedLocations.add(new GeoPoint(latitude, longitude));
        }
    }

    public void flush(Callback callback) {
        GeoPoint average;
        synchronized (this) {
            average = getAverage();
            collectedLocations.clear();
        }
        // Nothing is reported when no fixes were collected, yet lastFlushTs still advances below.
        if (average != null) {
            try {
                long now = System.currentTimeMillis();
                if (lastFlushTs > 0) {
                    // timestamp in the middle of the interval since the previous flush
                    callback.onAverageLocation(lastFlushTs + (now - lastFlushTs) / 2, average);
                } else {
                    callback.onAverageLocation(now, average);
                }
            } catch (Exception ignored) {
            }
        }

        lastFlushTs = System.currentTimeMillis();
    }

    private GeoPoint getAverage() {
        int count = collectedLocations.size();
        double latAccumulator = 0, lonAccumulator = 0;
        for (GeoPoint p : collectedLocations) {
            // Sums the coordinates; the sums are divided by count below to give the mean.
            latAccumulator += p.getLatitude();
            lonAccumulator += p.getLongitude();
        }
        // An empty buffer leaves both sums at zero and returns null, so a count of zero is never
        // used as a divisor.
        if (latAccumulator != 0 || lonAccumulator != 0) {
            return new GeoPoint(latAccumulator / count, lonAccumulator / count);
        }
        return null;
    }

    public interface Callback {
        void onAverageLocation(long timestamp, GeoPoint location);
    }
}
