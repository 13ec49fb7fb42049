/*
 * Tracks whether each sensor, keyed by PGN and source IP, is online, offline or has never
 * reported, and broadcasts SENSOR_STATUS service events. Incoming PGN messages from data.boatgod
 * are decoded by PgnDecoder into sensorEvents callbacks. Each callback maps a sensor kind to a
 * fixed PGN and calls setSensorStatus. An event goes out only when a sensor's status actually
 * changes, while processSensorsStatus re-sends every known entry on demand.
 */
package me.veldabex.boatpilot.common_service.misc;

import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import me.veldabex.boatpilot.common_service.Data;
import me.veldabex.boatpilot.common_service.misc.shared.DefaultSensorEvents;
import me.veldabex.boatpilot.common_service.misc.shared.PgnDecoder;
import me.veldabex.boatpilot.common_service.misc.shared.SensorEvents;
import me.veldabex.boatpilot.common_service.misc.shared.SensorStatus;
import me.veldabex.boatpilot.common_service.misc.shared.ServiceEvent;

public class SensorAvailability {

    /**
     * Placeholder IP for sensors tracked once per PGN, no matter which device reported them.
     */
    public static final String NO_IP = "none";

    /**
     * Maps ip:pgn to the last reported online flag; a missing key means no data yet.
     */
    private final HashMap<String, Boolean> hm = new HashMap<>();

    private final Data data;

    public SensorAvailability(Data data) {
        this.data = data;
        // The listener can fire as soon as it is registered; sensorEvents is already set because
        // field initializers run before the constructor body.
        data.boatgod.addListener((pgn, source, payload) -> pgnListener(pgn, source, payload));
    }

    /**
     * Key format ip:pgn, e.g. none:129025; processSensorsStatus splits on the colon to recover
     * both parts.
     */
    private String sid(int pgn, String ip) {
        return ip+":"+pgn;
    }

    public SensorStatus getSensorStatus(int pgn, String ip) {
        String id = sid(pgn, ip);

        // An absent key gives NO_DATA; otherwise the stored flag picks ONLINE or OFFLINE.
        return !hm.containsKey(id) ? SensorStatus.NO_DATA : hm.get(id) ?
                SensorStatus.ONLINE : SensorStatus.OFFLINE;
    }

    /**
     * The first report always counts as a change, since NO_DATA differs from both ONLINE and
     * OFFLINE; repeated identical reports send nothing.
     */
    public void setSensorStatus(int pgn, String ip, boolean online) {
        String id = sid(pgn, ip);

        // save the old status to know if it's changed
        SensorStatus oldStatus = getSensorStatus(pgn, ip);
        hm.put(id, online);
        // notify if the status changed
        reflectSensorStatus(pgn, ip, oldStatus);
    }

    private void reflectSensorStatus(int pgn, String ip, SensorStatus oldStatus) {
        // status based on the current value
        SensorStatus newStatus = getSensorStatus(pgn, ip);

        // The bundle carries pgn, ip and the SensorStatus enum as a serializable under status.
        if (oldStatus != newStatus) {
            Bundle bundle = new Bundle();
            bundle.putInt("pgn", pgn);
            bundle.putString("ip", ip);
            bundle.putSerializable("status", newStatus);
            data.serviceController.serviceEvent(ServiceEvent.Type.SENSOR_STATUS, bundle);
        }
    }

    /**
     * Re-broadcasts every tracked entry as its own SENSOR_STATUS event, whether or not it changed.
     */
    public void processSensorsStatus() {
        // number of processed entries
        int i = 0;
        // process each value
        for (Map.Entry<String, Boolean> pair : hm.entrySet()) {
            // A malformed key or a failing event only skips that entry; the rest are still sent.
            try {
                String[] args = pair.getKey().split(":");
                int pgn = Integer.parseInt(args[1]);
                SensorStatus status = pair.getValue() ? SensorStatus.ONLINE
                        : SensorStatus.OFFLINE;

                Bundle b = new Bundle();
                b.putInt("pgn", pgn);
                b.putString("ip", args[0]);
                b.putSerializable("status", status);

                // more is set on every event except the last, so a receiver can tell when the
                // batch ends; with three entries the first two carry more=true.
                if (++i < hm.size()) {
                    b.putBoolean("more", true);
                }

                data.serviceController.serviceEvent(ServiceEvent.Type.SENSOR_STATUS, b);
            } catch (Exception ignore) {}
        }
    }

    /**
     * Each override ignores the instance number, so all instances of one sensor kind from one IP
     * share a single entry.
     */
    private final SensorEvents sensorEvents = new DefaultSensorEvents() {

        @Override
        public void onBoatgodRpmState(int instance, String ip, boolean online) {
            setSensorStatus(127488, ip, online);
        }

        @Override
        public void onBoatgodTankState(int instance, String ip, boolean online) {
            setSensorStatus(127502, ip, online);
        }

        @Override
        public void onBoatgodBatteryState(int instance, String ip, boolean online) {
            setSensorStatus(127508, ip, online);
        }

        @Override
        public void onBoatgodLeakState(int instance, String ip, boolean online) {
            setSensorStatus(127600, ip, online);
        }

        @Override
        public void onBoatgodDepthState(int instance, String ip, boolean online) {
            setSensorStatus(128267, ip, online);
        }

        @Override
        public void onBoatgodLocationState(int instance, String ip, boolean online) {
            // Location, COG/SOG, speed through water and wind are stored under NO_IP, so reports
            // from any source update the same entry.
            setSensorStatus(129025, SensorAvailability.NO_IP, online);
        }

        @Override
        public void onBoatgodCOGSOGState(int instance, String ip, boolean online) {
            setSensorStatus(129026, SensorAvailability.NO_IP, online);
        }

        @Override
        public void onBoatgodSOWState(int instance, String ip, boolean online) {
            setSensorStatus(128259, SensorAvailability.NO_IP, online);
        }

        @Override
        public void onBoatgodWindState(int instance, String ip, boolean online) {
            setSensorStatus(130306, SensorAvailability.NO_IP, online);
        }

        @Override
        public void onBoatgodTemperatureState(int instance, String ip, boolean online) {
            setSensorStatus(127501, ip, online);
        }

        @Override
        public void onBoatgodFloodState(int instance, String ip, boolean online) {
            setSensorStatus(150000, ip, online);
        }

        @Override
        public void onBoatgodDoorState(int instance, String ip, boolean online) {
            setSensorStatus(127503, ip, online);
        }

    };

    /**
     * Decoding errors are logged and dropped so a bad message doesn't propagate back to the
     * boatgod listener's caller.
     */
    private void pgnListener(int pgn, int source, byte[] payload) {
        try {
            PgnDecoder.decode(pgn, source, payload, sensorEvents);
        } catch (Exception e) {
            Log.e("BoatpilotCommonService", "SensorAvailability.pgnListener("+pgn+", "+source+", ...)", e);
        }
    }

}
