/*
 * Collects packets from Boatgod and sends them two ways. Each packet is decoded for local
 * listeners right away on the executor. It is also queued, and every SEND_EVENT_INTERVAL
 * milliseconds up to MAX_PACKET_COUNT_AT_ONCE packets are drained into a Bundle sent as a
 * SENSOR_DATA service event. The queue is capped at MAX_PACKETS_BUFFER and the oldest packets are
 * dropped first. lastPackets remembers the newest packet per PGN, so sendNavigationStatus can push
 * all of them through the same path again.
 */
package me.veldabex.boatpilot.common_service.boatgod;

import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import me.veldabex.boatpilot.common_service.boatgod.shared.SQMPacket;
import me.veldabex.boatpilot.common_service.misc.CommonServiceController;
import me.veldabex.boatpilot.common_service.misc.SensorAvailability;
import me.veldabex.boatpilot.common_service.misc.shared.SensorEvents;
import me.veldabex.boatpilot.common_service.misc.shared.ServiceEvent;

public class SensorQueueMultiplexer {
    private static final int MAX_PACKETS_BUFFER = 10000;
    /**
     * With the 50 ms interval this allows at most 200 × 20 = 4000 packets per second to the
     * service; a backlog of 250 leaves as 200 and then 50.
     */
    private static final int MAX_PACKET_COUNT_AT_ONCE = 200;
    private static final long SEND_EVENT_INTERVAL = 50;

    private final ArrayList<SensorEvents> sensorEvents = new ArrayList<>();
    private final LinkedList<SQMPacket> queue = new LinkedList<>();
    /**
     * The no-argument Handler binds to the looper of the constructing thread, so the constructor
     * has to run on a Looper thread, and rPostMessages runs there.
     */
    private Handler postMessagesHandler = new Handler();
    /**
     * Checked only when a tick runs, so stop takes effect at the next tick and any pending tick
     * returns without rescheduling.
     */
    private boolean stopped = false;
    /**
     * Keyed by PGN alone, so when two sources send the same PGN only the later one is kept.
     */
    private final HashMap<Integer, Pair<Integer, byte[]>> lastPackets = new HashMap<>();

    private final CommonServiceController serviceController;
    private final SensorAvailability sensorAvailability;
    private final ExecutorService executor;

    public SensorQueueMultiplexer(Boatgod boatgod, CommonServiceController serviceController,
                                  SensorAvailability sensorAvailability, ExecutorService executor) {
        this.serviceController = serviceController;
        this.sensorAvailability = sensorAvailability;
        this.executor = executor;
        // Resolves to the three-argument overload, so every packet from Boatgod counts as filtered
        // and updates lastPackets.
        boatgod.addListener(this::addPacket);
    }

    public void start() {
        stopped = false;
        rPostMessages();
    }

    public void stop() {
        stopped = true;
    }

    public void addListener(SensorEvents listener) {
        synchronized (sensorEvents) {
            if (listener != null && !sensorEvents.contains(listener)) {
                sensorEvents.add(listener);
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

    public void addPacket(int src, int pgn, byte[] data) {
        addPacket(src, pgn, data, true);
    }

    public void addPacket(int src, int pgn, byte[] data, boolean isFiltered) {
        // Null or empty payloads are dropped before queuing or delivery.
        if (data == null || data.length <= 0) {
            return;
        }
        synchronized (queue) {
            queue.add(new SQMPacket(src, pgn, data));
            while (queue.size() > MAX_PACKETS_BUFFER) {
                queue.pollFirst();
            }
        }

        sendPgnEvent(src, pgn, data);

        // Re-sent packets pass false, so they are not written back into lastPackets while
        // sendNavigationStatus is iterating it under the same lock.
        if (isFiltered) {
            synchronized (lastPackets) {
                lastPackets.put(pgn, new Pair<>(src, data));
            }
        }
    }

    private void sendPgnEvent(int src, int pgn, byte[] data) {
        synchronized (sensorEvents) {
            for (SensorEvents listener : sensorEvents) {
                // Runs on the executor, so listener callbacks here can happen on any executor
                // thread and in any order across listeners.
                executor.submit(new PgnEventSendTask(src, pgn, data, listener));
            }
        }
    }

    public void sendNavigationStatus() {
        synchronized (lastPackets) {
            for (Map.Entry<Integer, Pair<Integer, byte[]>> packet : lastPackets.entrySet()) {
                final Pair<Integer, byte[]> value = packet.getValue();
                addPacket(value.first, packet.getKey(), value.second, false);
            }
        }
    }

    private void rPostMessages() {
        // Once stopped, the chain ends here, and only start begins a new one.
        if (stopped) {
            return;
        }
        combineAndSendBundle();
        postMessagesHandler.postDelayed(this::rPostMessages, SEND_EVENT_INTERVAL);
    }

    private void combineAndSendBundle() {
        Bundle bundle = new Bundle();
        int packetCount = 0;
        synchronized (queue) {
            for (int i = 0; i < MAX_PACKET_COUNT_AT_ONCE; i++) {
                final SQMPacket val = queue.pollFirst();
                if (val == null) {
                    break;
                }
                // These keys must match the names SensorQueueDemultiplexer reads; i counts from 0
                // within each bundle.
                bundle.putInt("p" + i + "src", val.src);
                bundle.putInt("p" + i + "pgn", val.pgn);
                bundle.putByteArray("p" + i + "data", val.data);
                packetCount++;
            }
        }
        // Empty ticks send nothing, so receivers never see a count of 0.
        if (packetCount > 0) {
            bundle.putInt("count", packetCount);
            serviceController.serviceEvent(ServiceEvent.Type.SENSOR_DATA, bundle);
        }
    }
}
