/*
 * Buffers boat sensor readings and writes them, reduced, into the track database. An anonymous
 * listener registered with the sensor multiplexer routes each reading into a per-kind Group or
 * Accumulator keyed by device id. It writes sensor enable/disable changes straight to the
 * database. When flushData runs, each Group reduces its buffered timestamped samples through one
 * of the average/latest helpers, and the result is written and announced with a TRACK_UPDATED
 * service event; boolean accumulators are written as strings. A GapChecker seeded from the last
 * stored location decides when a new position breaks the track, forcing an early location flush.
 */
package me.veldabex.boatpilot.common_service.tracker;

import android.os.Bundle;
import android.util.Pair;

import java.util.List;

import me.veldabex.boatpilot.common_service.Data;
import me.veldabex.boatpilot.common_service.misc.shared.DataSource;
import me.veldabex.boatpilot.common_service.misc.shared.DefaultSensorEvents;
import me.veldabex.boatpilot.common_service.misc.shared.SensorEvents;
import me.veldabex.boatpilot.common_service.misc.shared.ServiceEvent;
import me.veldabex.boatpilot.core.domain.TracksDbHelperSvc;
import me.veldabex.boatpilot.core.domain.entity.TrackRecordEntity;

import org.oscim.core.GeoPoint;

public class Tracker2 {
    /**
     * Distinct codes, one per sensor kind, each passed to writeSensorState by the matching state
     * callback below; nothing else in this class reads them.
     */
    private static final int SENSOR_HEADING = 256;
    private static final int SENSOR_RPM = 512;
    private static final int SENSOR_TANK = 768;
    private static final int SENSOR_BATTERY = 1024;
    private static final int SENSOR_LEAK = 1280;
    private static final int SENSOR_DEPTH = 1536;
    private static final int SENSOR_LOCATION = 1792;
    private static final int SENSOR_COGSOG = 2048;
    private static final int SENSOR_SOW = 2304;
    private static final int SENSOR_WIND = 2560;
    private static final int SENSOR_TEMPERATURE = 2816;
    private static final int SENSOR_FLOOD = 3072;
    private static final int SENSOR_DOOR = 3328;

    private final TracksDbHelperSvc dbHelper = TracksDbHelperSvc.getInstance();
    private final Data data;
    private final GapChecker gapChecker;
    /**
     * Groups buffer samples per device until flushData hands them to a reducer; Accumulators hold
     * boolean states that flushData writes without reduction. Whether a field ends up averaged or
     * as its latest sample is decided by the reducer chosen in flushData, so renaming a field
     * changes nothing.
     */
    private final Group<GeoPoint> averageLocation = new Group<>();
    private final Group<Float> averageSOW = new Group<>();
    private final Group<Float> averageDepth = new Group<>();
    private final Group<Float> averageWindSpeed = new Group<>();
    private final Group<Float> latestWindAngle = new Group<>();
    private final Group<Float> latestHeading = new Group<>();
    private final Group<Float> averageSpeed = new Group<>();
    private final Group<Integer> averageRpm = new Group<>();
    private final Accumulator<Boolean> tank = new Accumulator<>();
    private final Group<Float> averageBattery = new Group<>();
    private final Accumulator<Boolean> leak = new Accumulator<>();
    private final Group<Float> averageSOG = new Group<>();
    private final Group<Float> latestCOG = new Group<>();
    private final Group<Integer> averageTemperature = new Group<>();
    private final Accumulator<Boolean> flood = new Accumulator<>();
    private final Accumulator<Boolean> door = new Accumulator<>();

    /**
     * Only buffers or writes; nothing here touches the database for value readings until flushData
     * runs, except the gap handling in onCombinedLocation and the sensor-state callbacks.
     */
    private final SensorEvents sensorEvents = new DefaultSensorEvents() {
        @Override
        public void onBoatgodSOW(int deviceId, float sow) {
            averageSOW.submit(deviceId, sow);
        }

        @Override
        public void onBoatgodDepth(int deviceId, float depth) {
            averageDepth.submit(deviceId, depth);
        }

        @Override
        public void onBoatgodWind(int deviceId, float angle, float speed) {
            // Angle and speed are buffered separately: flushData keeps only the latest angle but
            // averages speed, since averaging angles across the 0/360 wrap would give misleading
            // values.
            latestWindAngle.submit(deviceId, angle);
            averageWindSpeed.submit(deviceId, speed);
        }

        @Override
        public void onCombinedLocation(int deviceId, double latitude, double longitude, DataSource source) {
            // On a gap, positions collected before it are flushed first so they are averaged apart
            // from the new ones, and the state record is stamped one millisecond before now.
            if (gapChecker.isGap(latitude, longitude)) {
                averageLocation.flush(Tracker2.this::averageOfLocation, Tracker2.this::flushAverageLocation);
                dbHelper.writeBoatgodState(true, System.currentTimeMillis() - 1);
            }
            // A point with either coordinate exactly zero is dropped rather than buffered, so it
            // never enters an average; the gap check above still sees it.
            if (latitude != 0 && longitude != 0) {
                averageLocation.submit(deviceId, new GeoPoint(latitude, longitude));
            }
        }

        @Override
        public void onCombinedHeading(int deviceId, float heading, DataSource source) {
            latestHeading.submit(deviceId, heading);
        }

        @Override
        public void onCombinedSpeed(int deviceId, float speed, DataSource source) {
            averageSpeed.submit(deviceId, speed);
        }

        @Override
        public void onBoatgodRpm(int deviceId, int rpm) {
            averageRpm.submit(deviceId, rpm);
        }

        @Override
        public void onBoatgodTank(int deviceId, int on, int rssi) {
            // Only the value 1 counts as on; any other value, including 2 or -1, is stored as
            // false.
            tank.submit(deviceId, on == 1);
        }

        @Override
        public void onBoatgodBattery(int deviceId, int rssi, float current, float averageCurrent, float averageConsumed, int voltage) {
            // Only the instantaneous current is tracked; rssi, the averages and the voltage are
            // ignored.
            averageBattery.submit(deviceId, current);
        }

        @Override
        public void onBoatgodLeak(int deviceId, int leak) {
            // A raw reading above 200 becomes true; 200 itself and below become false.
            Tracker2.this.leak.submit(deviceId, leak > 200);
        }

        @Override
        public void onBoatgodCOG(int deviceId, float cog) {
            latestCOG.submit(deviceId, cog);
        }

        @Override
        public void onBoatgodSOG(int deviceId, float sog) {
            averageSOG.submit(deviceId, sog);
        }

        @Override
        public void onBoatgodTemperature(int deviceId, int temperature) {
            averageTemperature.submit(deviceId, temperature);
        }

        @Override
        public void onBoatgodFlood(int deviceId, int flood) {
            Tracker2.this.flood.submit(deviceId, flood == 1);
        }

        @Override
        public void onBoatgodDoor(int deviceId, int door) {
            Tracker2.this.door.submit(deviceId, door == 1);
        }
        @Override
        public void onBoatgodHeadingState(int deviceId, String sensor, boolean enabled) {
            dbHelper.writeSensorState(SENSOR_HEADING, sensor, enabled);
        }

        @Override
        public void onBoatgodRpmState(int deviceId, String sensor, boolean enabled) {
            dbHelper.writeSensorState(SENSOR_RPM, sensor, enabled);
        }

        @Override
        public void onBoatgodTankState(int deviceId, String sensor, boolean enabled) {
            dbHelper.writeSensorState(SENSOR_TANK, sensor, enabled);
        }

        @Override
        public void onBoatgodBatteryState(int deviceId, String sensor, boolean enabled) {
            dbHelper.writeSensorState(SENSOR_BATTERY, sensor, enabled);
        }

        @Override
        public void onBoatgodLeakState(int deviceId, String sensor, boolean enabled) {
            dbHelper.writeSensorState(SENSOR_LEAK, sensor, enabled);
        }

        @Override
        public void onBoatgodDepthState(int deviceId, String sensor, boolean enabled) {
            dbHelper.writeSensorState(SENSOR_DEPTH, sensor, enabled);
        }

        @Override
        public void onBoatgodLocationState(int deviceId, String sensor, boolean enabled) {
            dbHelper.writeSensorState(SENSOR_LOCATION, sensor, enabled);
        }

        @Override
        public void onBoatgodCOGSOGState(int deviceId, String sensor, boolean enabled) {
            dbHelper.writeSensorState(SENSOR_COGSOG, sensor, enabled);
        }

        @Override
        public void onBoatgodSOWState(int deviceId, String sensor, boolean enabled) {
            dbHelper.writeSensorState(SENSOR_SOW, sensor, enabled);
        }

        @Override
        public void onBoatgodWindState(int deviceId, String sensor, boolean enabled) {
            dbHelper.writeSensorState(SENSOR_WIND, sensor, enabled);
        }

        @Override
        public void onBoatgodTemperatureState(int deviceId, String sensor, boolean enabled) {
            dbHelper.writeSensorState(SENSOR_TEMPERATURE, sensor, enabled);
        }

        @Override
        public void onBoatgodFloodState(int deviceId, String sensor, boolean enabled) {
            dbHelper.writeSensorState(SENSOR_FLOOD, sensor, enabled);
        }

        @Override
        public void onBoatgodDoorState(int deviceId, String sensor, boolean enabled) {
            dbHelper.writeSensorState(SENSOR_DOOR, sensor, enabled);
        }
    };

    /**
     * Registers the listener, seeds the gap checker from the newest stored location, then writes a
     * state record.
     */
    public Tracker2(Data data) {
        this.data = data;
        data.sensorQueueMultiplexer.addListener(sensorEvents);
        TrackRecordEntity lastRecordedLocation = dbHelper.getLastRecordedLocation();
        long lastTimestamp = 0;
        GeoPoint lastLocation = null;
        // With no stored location the checker starts from a null point and timestamp 0.
        if (lastRecordedLocation != null) {
            lastTimestamp = lastRecordedLocation.ts;
            lastLocation = lastRecordedLocation.getLocation();
        }
        gapChecker = new GapChecker(lastLocation, lastTimestamp);

        // Written after the gap checker exists, unlike the listener registration above.
        dbHelper.writeBoatgodState(true);
    }

    /**
     * Called from outside to persist everything buffered; each Group gets a reducer returning one
     * timestamped value (or null) and a writer that skips null.
     */
    public void flushData() {
        averageLocation.flush(this::averageOfLocation, this::flushAverageLocation);
        averageSOW.flush(this::averageOfFloat, (deviceId, value) -> flushValueFloat(deviceId, value, TrackRecordEntity.Type.SOW));
        averageDepth.flush(this::averageOfFloat, (deviceId, value) -> flushValueFloat(deviceId, value, TrackRecordEntity.Type.DEPTH));
        latestWindAngle.flush(this::latestOfFloat, (deviceId, value) -> flushValueFloat(deviceId, value, TrackRecordEntity.Type.WIND_ANGLE));
        averageWindSpeed.flush(this::averageOfFloat, (deviceId, value) -> flushValueFloat(deviceId, value, TrackRecordEntity.Type.WIND_SPEED));
        latestHeading.flush(this::latestOfFloat, (deviceId, value) -> flushValueFloat(deviceId, value, TrackRecordEntity.Type.BEARING));
        averageSpeed.flush(this::averageOfFloat, (deviceId, value) -> flushValueFloat(deviceId, value, TrackRecordEntity.Type.SPEED));
        averageRpm.flush(this::averageOfInt, (deviceId, value) -> flushValueInt(deviceId, value, TrackRecordEntity.Type.RPM));
        // Boolean states are written as the strings "true"/"false" with the Accumulator's own
        // timestamp, and unlike the Group writers they send no TRACK_UPDATED event.
        tank.flush((deviceId, timestamp, value) -> dbHelper.writeValue(deviceId, timestamp, TrackRecordEntity.Type.TANK, Boolean.toString(value)));
        averageBattery.flush(this::averageOfFloat, (deviceId, value) -> flushValueFloat(deviceId, value, TrackRecordEntity.Type.BATTERY));
        leak.flush((deviceId, timestamp, value) -> dbHelper.writeValue(deviceId, timestamp, TrackRecordEntity.Type.LEAK, Boolean.toString(value)));
        latestCOG.flush(this::latestOfFloat, (deviceId, value) -> flushValueFloat(deviceId, value, TrackRecordEntity.Type.COG));
        averageSOG.flush(this::averageOfFloat, (deviceId, value) -> flushValueFloat(deviceId, value, TrackRecordEntity.Type.SOG));
        averageTemperature.flush(this::averageOfInt, (deviceId, value) -> flushValueInt(deviceId, value, TrackRecordEntity.Type.TEMPERATURE));
        flood.flush((deviceId, timestamp, value) -> dbHelper.writeValue(deviceId, timestamp, TrackRecordEntity.Type.FLOOD, Boolean.toString(value)));
        door.flush((deviceId, timestamp, value) -> dbHelper.writeValue(deviceId, timestamp, TrackRecordEntity.Type.DOOR, Boolean.toString(value)));
    }

    /**
     * A null from averageOfLocation means nothing to store, so neither the write nor the event
     * happens; deviceId is not stored with locations.
     */
    private void flushAverageLocation(int deviceId, Pair<Long, GeoPoint> value) {
        if (value != null) {
            dbHelper.writeLocation(value.first, value.second);
            notifyTrackUpdated(value.first, true);
        }
    }

    /**
     * Writes the reduced value with its midpoint or latest timestamp and tags the event as not a
     * location update.
     */
    private void flushValueFloat(int deviceId, Pair<Long, Float> value, TrackRecordEntity.Type type) {
        if (value != null) {
            dbHelper.writeValue(deviceId, value.first, type, value.second);
            notifyTrackUpdated(value.first, false);
        }
    }

    private void flushValueInt(int deviceId, Pair<Long, Integer> value, TrackRecordEntity.Type type) {
        if (value != null) {
            dbHelper.writeValue(deviceId, value.first, type, value.second);
            notifyTrackUpdated(value.first, false);
        }
    }

    /**
     * The bundle carries the record's timestamp under "last_record_time" and whether it was a
     * position under "location_update".
     */
    private void notifyTrackUpdated(long timestamp, boolean locationUpdated) {
        Bundle bundle = new Bundle();
        bundle.putLong("last_record_time", timestamp);
        bundle.putBoolean("location_update", locationUpdated);
        data.serviceController.serviceEvent(ServiceEvent.Type.TRACK_UPDATED, bundle);
    }

    /**
     * Averages latitude and longitude separately and stamps the result with the midpoint of the
     * sample times.
     */
    private Pair<Long, GeoPoint> averageOfLocation(List<Pair<Long, GeoPoint>> data) {
        int count = data.size();
        long minTimestamp = Long.MAX_VALUE;
        long maxTimestamp = Long.MIN_VALUE;
        double avgLatitude = 0;
        double avgLongitude = 0;
        for (Pair<Long, GeoPoint> stroke : data) {
            GeoPoint value = stroke.second;
            // Each coordinate is divided by count before adding, so no large sum is built;
            // latitudes 10 and 20 give 5 + 10 = 15.
            avgLatitude += value.getLatitude() / count;
            avgLongitude += value.getLongitude() / count;
            minTimestamp = Math.min(minTimestamp, stroke.first);
            maxTimestamp = Math.max(maxTimestamp, stroke.first);
        }
        // An empty list leaves both averages at 0 and returns null here, as does a set whose
        // coordinates cancel to exactly zero.
        if (avgLatitude == 0 && avgLongitude == 0) {
            return null;
        }
        // Midpoint taken as min plus half the span, avoiding overflow of min + max; times 1000 and
        // 3000 give 1000 + 1000 = 2000.
        long timestamp = minTimestamp + (maxTimestamp - minTimestamp) / 2;
        return new Pair<>(timestamp, new GeoPoint(avgLatitude, avgLongitude));
    }

    /**
     * Same scheme as averageOfLocation, but a true zero average is kept; only an empty list yields
     * null.
     */
    private Pair<Long, Float> averageOfFloat(List<Pair<Long, Float>> data) {
        int count = data.size();
        float avg = 0;
        long minTimestamp = Long.MAX_VALUE;
        long maxTimestamp = Long.MIN_VALUE;
        Float last = null;
        for (Pair<Long, Float> stroke : data) {
            avg += stroke.second / count;
            last = stroke.second;
            minTimestamp = Math.min(minTimestamp, stroke.first);
            maxTimestamp = Math.max(maxTimestamp, stroke.first);
        }
        // last stays null only when the loop never ran, so this is the empty-list check; count is
        // never zero inside the loop.
        if (last == null) {
            return null;
        }
        long timestamp = minTimestamp + (maxTimestamp - minTimestamp) / 2;
        return new Pair<>(timestamp, avg);
    }

    /**
     * Returns the final list element unchanged, keeping that sample's own timestamp instead of a
     * midpoint; null for an empty list.
     */
    private Pair<Long, Float> latestOfFloat(List<Pair<Long, Float>> data) {
        if (data.isEmpty()) {
            return null;
        }
        return data.get(data.size() - 1);
    }

    /**
     * Averages in float so fractional parts are not lost before rounding; last is used only as the
     * empty-list marker.
     */
    private Pair<Long, Integer> averageOfInt(List<Pair<Long, Integer>> data) {
        int count = data.size();
        float avg = 0;
        long minTimestamp = Long.MAX_VALUE;
        long maxTimestamp = Long.MIN_VALUE;
        Float last = null;
        for (Pair<Long, Integer> stroke : data) {
            avg += (float) stroke.second / count;
            last = (float)stroke.second;
            minTimestamp = Math.min(minTimestamp, stroke.first);
            maxTimestamp = Math.max(maxTimestamp, stroke.first);
        }
        if (last == null) {
            return null;
        }
        long timestamp = minTimestamp + (maxTimestamp - minTimestamp) / 2;
        // Math.round on a float returns an int, so 3 and 4 average to 3.5 and are stored as 4.
        return new Pair<>(timestamp, Math.round(avg));
    }
}
