/*
 * Receives batches of sensor packets from SENSOR_DATA service events and passes each packet to the
 * registered listeners on the main thread. The latest packet for each source and PGN pair is kept
 * in lastValuesSensorEvents. That map serves two purposes: it is replayed to a listener added with
 * isEarliest, and the getLast getters decode it again to read the combined location, heading and
 * speed. Listeners are held under the sensorEvents lock and the packet map under its own lock;
 * sendPgnEvent takes them in that order.
 */
package me.veldabex.boatpilot.common_service.boatgod;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import me.veldabex.boatpilot.common_service.boatgod.shared.SQMPacket;
import me.veldabex.boatpilot.common_service.misc.shared.DataSource;
import me.veldabex.boatpilot.common_service.misc.shared.DefaultSensorEvents;
import me.veldabex.boatpilot.common_service.misc.shared.PgnDecoder;
import me.veldabex.boatpilot.common_service.misc.shared.SensorEvents;
import me.veldabex.boatpilot.common_service.misc.shared.ServiceEvent;

import org.oscim.core.GeoPoint;

public class SensorQueueDemultiplexer {
    private final ArrayList<SensorEvents> sensorEvents = new ArrayList<>();
    /**
     * Bound to the main looper, so every listener callback and replay runs on the main thread,
     * whichever thread delivers the event.
     */
    private final Handler sensorEventsHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds only the newest packet per key, so a replay gives one packet for each source and PGN
     * pair.
     */
    private final HashMap<Long, SQMPacket> lastValuesSensorEvents = new HashMap<>();
    /**
     * Starting values until a packet produces a combined value: location (0, 0), heading
     * Float.MIN_VALUE (the smallest positive float, not a negative one), speed -1, all with source
     * NONE.
     */
    private AtomicReference<GeoPoint> lastLocation = new AtomicReference<>(new GeoPoint(0, 0));
    private AtomicReference<DataSource> lastLocationSource = new AtomicReference<>(DataSource.NONE);
    private AtomicReference<Float> lastHeading = new AtomicReference<>(Float.MIN_VALUE);
    private AtomicReference<DataSource> lastHeadingSource = new AtomicReference<>(DataSource.NONE);
    private AtomicReference<Float> lastSpeed = new AtomicReference<>(-1f);
    private AtomicReference<DataSource> lastSpeedSource = new AtomicReference<>(DataSource.NONE);

    public SensorQueueDemultiplexer() {
    }

    public void addListener(SensorEvents listener, boolean isEarliest) {
        synchronized (sensorEvents) {
            if (listener != null && !sensorEvents.contains(listener)) {
                sensorEvents.add(listener);
                // replay the last known packets to the new listener
                if (isEarliest) sensorEventsHandler.post(() -> {
                    final ArrayList<SQMPacket> lastPackets;
                    synchronized (lastValuesSensorEvents) {
                        lastPackets = new ArrayList<SQMPacket>(lastValuesSensorEvents.values());
                    }
                    for (SQMPacket sqmPacket : lastPackets) {
                        try {
                            PgnDecoder.decode(sqmPacket.src, sqmPacket.pgn, sqmPacket.data, listener);
                        } catch (Exception ignored) {
                        }
                    }
                });
            }
        }
    }

    public void removeListener(SensorEvents listener) {
        synchronized (sensorEvents) {
            sensorEvents.remove(listener);
        }
    }

    public void removeAllListeners() {
        synchronized (sensorEvents) {
            sensorEvents.clear();
        }
    }

    /**
     * Each getter decodes every stored packet again on the caller's thread before reading, so its
     * cost grows with the number of distinct source and PGN pairs.
     */
    public Pair<GeoPoint, DataSource> getLastLocation() {
        refreshLastCombinedValues();
        return new Pair<>(lastLocation.get(), lastLocationSource.get());
    }

    public Pair<Float, DataSource> getLastHeading() {
        refreshLastCombinedValues();
        return new Pair<>(lastHeading.get(), lastHeadingSource.get());
    }

    public Pair<Float, DataSource> getLastSpeed() {
        refreshLastCombinedValues();
        return new Pair<>(lastSpeed.get(), lastSpeedSource.get());
    }

    /**
     * The map is copied under its lock and decoded outside it, so decoding does not block
     * sendPgnEvent. When several stored packets produce the same combined value, the one decoded
     * last wins, and HashMap iteration order decides which one that is.
     */
    private void refreshLastCombinedValues() {
        final ArrayList<SQMPacket> lastPackets;
        synchronized (lastValuesSensorEvents) {
            lastPackets = new ArrayList<SQMPacket>(lastValuesSensorEvents.values());
        }

        for (SQMPacket sqmPacket : lastPackets) {
            try {
                PgnDecoder.decode(sqmPacket.src, sqmPacket.pgn, sqmPacket.data, new DefaultSensorEvents() {
                    @Override
                    public void onCombinedLocation(int src, double latitude, double longitude, DataSource dataSource) {
                        lastLocation.set(new GeoPoint(latitude, longitude));
                        lastLocationSource.set(dataSource);
                    }

                    @Override
                    public void onCombinedHeading(int src, float trueHeading, DataSource dataSource) {
                        lastHeading.set(trueHeading);
                        lastHeadingSource.set(dataSource);
                    }

                    @Override
                    public void onCombinedSpeed(int src, float metersPerSecond, DataSource dataSource) {
                        lastSpeed.set(metersPerSecond);
                        lastSpeedSource.set(dataSource);
                    }
                });
            } catch (Exception ignored) {
            }
        }
    }

    public void onServiceEvent(ServiceEvent serviceEvent) {
        if (serviceEvent.eventType == ServiceEvent.Type.SENSOR_DATA) {
            try {
                // The bundle holds "count" plus p{i}src, p{i}pgn and p{i}data for i from 0 to
                // count − 1, as built by SensorQueueMultiplexer; one failing entry stops the rest
                // of the batch because the try wraps the whole loop.
                final int packetCount = serviceEvent.params.getInt("count", 0);
                if (packetCount > 0) {
                    for (int i = 0; i < packetCount; i++) {
                        final int src = serviceEvent.params.getInt("p"+i+"src");
                        final int pgn = serviceEvent.params.getInt("p"+i+"pgn");
                        final byte[] data = serviceEvent.params.getByteArray("p"+i+"data");
                        sendPgnEvent(src, pgn, data);
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    private void sendPgnEvent(int src, int pgn, byte[] data) {
        synchronized (sensorEvents) {
            // Source sits above bit 24 and the PGN below it; for example, src 3 and PGN 129025
            // give 3 × 16777216 + 129025 = 50460673.
            long key = (src << 24) + pgn;
            SQMPacket sqmValue = new SQMPacket(src, pgn, data);
            synchronized (lastValuesSensorEvents) {
                lastValuesSensorEvents.put(key, sqmValue);
            }
            for (SensorEvents listener : sensorEvents) {
                // Each listener gets its own task, so one listener's exception does not stop
                // delivery to the others.
                sensorEventsHandler.post(new PgnEventSendTask(src, pgn, data, listener));
            }
        }
    }
}
