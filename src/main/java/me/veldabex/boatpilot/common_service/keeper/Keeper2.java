/*
 * Turns decoded sensor readings into alerts for the devices and parameters held in a
 * KeeperConfiguration2, and mirrors that configuration to the client. The configuration is read
 * from service preferences and seeded with demo sensors on first run. It is re-read when the
 * gateway connects or when a presence change asks for a reload, and the client edits it through
 * the process methods. Readings reach the sensorEvents handlers, which compare each result with
 * the state stored in lastWrong and raise an alert only when a sensor flips between wrong and
 * normal. Each alert goes to makeAlert for delivery and to updateAlert, which keeps the per-sensor
 * alert list that is sent with every configuration.
 */
package me.veldabex.boatpilot.common_service.keeper;

import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.common_service.Data;
import me.veldabex.boatpilot.common_service.boatgod.BoatgodState;
import me.veldabex.boatpilot.common_service.boatgod.SensorInfo;
import me.veldabex.boatpilot.common_service.keeper.shared.AlertType;
import me.veldabex.boatpilot.common_service.keeper.shared.KeeperAlert;
import me.veldabex.boatpilot.common_service.keeper.shared.KeeperConfiguration2;
import me.veldabex.boatpilot.common_service.keeper.shared.KeeperSetting2;
import me.veldabex.boatpilot.common_service.misc.shared.DataSource;
import me.veldabex.boatpilot.common_service.misc.shared.DefaultSensorEvents;
import me.veldabex.boatpilot.common_service.misc.shared.PgnDecoder;
import me.veldabex.boatpilot.common_service.misc.shared.SensorEvents;
import me.veldabex.boatpilot.common_service.misc.shared.ServiceEvent;
import me.veldabex.boatpilot.core.domain.TracksDbHelperSvc;
import me.veldabex.boatpilot.core.domain.entity.Notification;

import org.oscim.core.GeoPoint;

public class Keeper2 {

    /**
     * A leak reading strictly above this counts as wrong: 201 is wrong, 200 is normal.
     */
    public static final int MAX_LEAK = 200;

    private final Data data;

    /**
     * Held while keeperConfiguration is replaced on connect or after a reload callback, and while
     * it is reset on disconnect.
     */
    private final Object kcSync = new Object();
    /**
     * Stays null until fetchLastKeeperConfiguration succeeds. While it is null, the process
     * methods, the sensor handlers and processState do nothing.
     */
    private KeeperConfiguration2 keeperConfiguration = null;
    /**
     * Last wrong/normal result per sensor, keyed by src << 24 | pgn. For example, src 3 and pgn
     * 127508 give 50331648 | 127508 = 50459156. A missing key reads as normal.
     */
    private final HashMap<Integer, Boolean> lastWrong = new HashMap<>();
    /**
     * One entry per (pgn, ip) pair with its current alert flag. The whole list is copied into the
     * configuration before each send to the client.
     */
    private final ArrayList<KeeperAlert> alerts = new ArrayList<>();
    /**
     * Set when the configuration was reloaded or reset without being sent. It is cleared by the
     * next sendConfigurationToClient.
     */
    private boolean needSendConfigurationToClient = false;

    /**
     * Template with {{sensor}} and {{device}} placeholders, filled in by processState.
     */
    private final String sSensorAtDeviceIsOffline;

    /**
     * Both listeners are registered before the configuration is loaded, so early events arrive
     * while keeperConfiguration may still be null.
     */
    public Keeper2(Data data) {
        this.data = data;
        this.data.serviceController.addServiceEventListener(this::onServiceEvent);
        // As Tracker2: the sensor queue carries the gateway's readings and the combined location the anchor watch needs.
        this.data.sensorQueueMultiplexer.addListener(sensorEvents);
        sSensorAtDeviceIsOffline = data.context.getString(R.string.sensor_at_device_is_offline);
        fetchLastKeeperConfiguration();
    }

    /**
     * Reads "enabled" (default false) and "ip", and sends the configuration only if updateDevice
     * reports a change. Any exception from the bundle or the configuration is swallowed.
     */
    public void processSwitchDevice(Bundle bundle) {
        if (keeperConfiguration == null) {
            return;
        }
        try {
            boolean enabled = bundle.getBoolean("enabled", false);
            String ip = bundle.getString("ip");
            boolean changed = keeperConfiguration.updateDevice(ip, enabled, true);
            if (changed) {
                sendConfigurationToClient(true);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Toggles parameter "num" of the setting matched by pgn and ip. After a change, the device's
     * enabled flag is recomputed, so the device counts as enabled only while it has at least one
     * enabled sensor.
     */
    public void processSwitchParameter(Bundle bundle) {
        if (keeperConfiguration == null) {
            return;
        }
        try {
            int pgn = bundle.getInt("pgn");
            String ip = bundle.getString("ip");
            keeperConfiguration.getByPgnIp(pgn, ip, setting -> {
                int num = bundle.getInt("num");
                boolean enabled = bundle.getBoolean("enabled", false);
                boolean updated = setting.updateParameterEnabled(num, enabled);
                if (updated) {
                    boolean enabledDevice = keeperConfiguration.getEnabledDeviceSensorsCount(setting.ip) > 0;
                    // updateDevice is called only when the flag actually differs, with false as
                    // its last argument, whereas processSwitchDevice passes true.
                    if (keeperConfiguration.isDeviceEnabled(setting.ip) != enabledDevice) {
                        keeperConfiguration.updateDevice(setting.ip, enabledDevice, false);
                    }
                }
                // Enabling an anchor parameter records the current combined position as the
                // anchor, even when the flag was already on. With no fix yet, 0, 0 is stored.
                if (setting.type == KeeperSetting2.Type.ANCHOR && enabled) {
                    GeoPoint loc = data.getLastCombinedLocation();
                    setting.setAnchorLocation(loc == null ? 0 : loc.getLatitude(), loc == null ? 0 : loc.getLongitude());
                    updated = true;
                }
                // Forgetting the stored state means the next reading is compared against normal:
                // it alerts only if it is wrong under the new settings. updateAlert may also send,
                // so the client can receive two configurations here.
                if (updated) {
                    removeLastWrong(setting.src, setting.pgn);
                    updateAlert(setting.pgn, setting.ip, false);
                    keeperConfiguration.synchronize(() -> keeperConfiguration.saveSetting(setting.pgn, setting.ip));
                    sendConfigurationToClient(true);
                }
            });
        } catch (Exception ignore) {
        }
    }

    /**
     * Sets parameter "num" to the float "value". The follow-up steps run only when updateParameter
     * reports a change.
     */
    public void processSetParameter(Bundle bundle) {
        if (keeperConfiguration == null) {
            return;
        }
        try {
            int pgn = bundle.getInt("pgn");
            String ip = bundle.getString("ip");
            keeperConfiguration.getByPgnIp(pgn, ip, setting -> {
                int num = bundle.getInt("num");
                float value = bundle.getFloat("value");
                if (setting.updateParameter(num, value)) {
                    removeLastWrong(setting.src, setting.pgn);
                    updateAlert(setting.pgn, setting.ip, false);
                    keeperConfiguration.synchronize(() -> keeperConfiguration.saveSetting(setting.pgn, setting.ip));
                    sendConfigurationToClient(true);
                }
            });
        } catch (Exception ignore) {
        }
    }

    /**
     * Finds the entry by pgn and by ip through Objects.equals, so a null ip matches a null ip. A
     * new entry is always sent; an existing one is sent only when its flag flips. The send happens
     * while the alerts lock is held.
     */
    private void updateAlert(int pgn, String ip, boolean state) {
        synchronized (alerts) {
            KeeperAlert tmp = null;
            for (KeeperAlert next : alerts) {
                if (next.pgn == pgn && Objects.equals(ip, next.ip)) {
                    tmp = next;
                    break;
                }
            }
            boolean needSend = tmp == null || tmp.isAlert != state;
            if (tmp == null) {
                alerts.add(new KeeperAlert(pgn, ip, state));
            } else {
                tmp.isAlert = state;
            }
            if (needSend) {
                sendConfigurationToClient(true);
            }
        }
    }

    /**
     * Synchronized on this object, so sends never interleave. The field is checked through a local
     * copy, then the alert list and configuration fields go into one KEEPER_CONFIGURATION bundle
     * with "enabled" and "updated".
     */
    public synchronized void sendConfigurationToClient(boolean update) {
        KeeperConfiguration2 tmpCfg = keeperConfiguration;
        if (tmpCfg != null) {
            // Cleared before sending, so a deferred request is satisfied by any send.
            needSendConfigurationToClient = false;
            // The configuration's alert list is replaced wholesale, so toBundle carries exactly
            // the current alert flags.
            synchronized (tmpCfg.alerts) {
                keeperConfiguration.alerts.clear();
                keeperConfiguration.alerts.addAll(alerts);
            }
            Bundle bundle = new Bundle();
            bundle.putBoolean("enabled", isEnabled());
            if (keeperConfiguration != null) {
                keeperConfiguration.toBundle(bundle);
            }
            bundle.putBoolean("updated", update);
            data.serviceController.serviceEvent(ServiceEvent.Type.KEEPER_CONFIGURATION, bundle);
        } else {
            Log.d("BoatpilotCommonService", "Keeper configuration not sent, due to null");
        }
    }

    /**
     * Flushes a send that a reload or disconnect only requested. Does nothing otherwise.
     */
    public void deferredSendConfigurationToClient() {
        if (needSendConfigurationToClient) {
            sendConfigurationToClient(true);
        }
    }

    private boolean isLastWrong(int src, int pgn) {
        int key = src << 24 | pgn;
        return lastWrong.containsKey(key) && lastWrong.get(key);
    }

    private void removeLastWrong(int src, int pgn) {
        int key = src << 24 | pgn;
        lastWrong.remove(key);
    }

    /**
     * Stores the new state and reports whether it differs from the old one. A sensor that is first
     * wrong alerts; a repeat wrong does not; the return to normal alerts again. A first normal
     * reading raises nothing. Handlers call this before isLastWrong, which then returns the state
     * just stored.
     */
    private boolean needAlert(int src, int pgn, boolean wrong) {
        boolean lastWrong = isLastWrong(src, pgn);
        int key = src << 24 | pgn;
        this.lastWrong.put(key, wrong);
        return lastWrong != wrong;
    }


    /**
     * Sends one message four ways: a KEEPER_ALERT service event, a NEGATIVE or POSITIVE
     * notification, a static notification (0 for wrong, 1 for normal) only while the app is not
     * visible, and a record in the tracks database.
     */
    private void makeAlert(AlertType alertType, String msg, boolean wrong) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("alert_type", alertType);
        bundle.putSerializable("message", msg);
        data.serviceController.serviceEvent(ServiceEvent.Type.KEEPER_ALERT, bundle);
        Notification.Type type = wrong ? Notification.Type.NEGATIVE : Notification.Type.POSITIVE;
        // The callback receives a value for the {{location}} placeholder, which is passed on as a
        // string to the static notification.
        data.notifications.make(System.currentTimeMillis(), type, msg, "{{location}}", l -> {
            if (!data.isApplicationVisible()) {
                data.staticNotification.publish(alertType, wrong ? 0 : 1, msg, "" + l);
            }
        });
        TracksDbHelperSvc.getInstance().writeAlert(wrong, alertType, msg);
    }

    private void onServiceEvent(ServiceEvent event) {
        switch (event.eventType) {
            case BOATGOD_STATE:
                updateBoatgodState(event);
                break;
        }
    }

    /**
     * The state comes from params "value". CONNECTING is ignored and CONNECTED re-reads the
     * configuration. On DISCONNECTED or FAILED, alerts are reset and the send is only deferred.
     * lastWrong is kept, so after a reconnect a reading alerts only if it differs from its state
     * before the drop. Failures, including a bad cast, are logged.
     */
    private void updateBoatgodState(ServiceEvent event) {
        try {
            BoatgodState state = (BoatgodState) event.params.get("value");
            if (state == BoatgodState.CONNECTING) {
                return;
            } else if (state == BoatgodState.CONNECTED) {
                synchronized (kcSync) {
                    fetchLastKeeperConfiguration();
                }
            } else if (state == BoatgodState.DISCONNECTED || state == BoatgodState.FAILED) {
                synchronized (kcSync) {
                    keeperConfiguration.resetAlertsAndState();
                    alerts.clear();
                    needSendConfigurationToClient = true;
                }
            }
        } catch (Exception e) {
            Log.e("test", "updateBoatgodState", e);
        }
    }

    /**
     * Seeds preferences only when the configuration name key is absent. apply() updates the
     * in-memory preferences at once, so the reads below see the seeded values.
     */
    private void fetchLastKeeperConfiguration() {
        if (!data.servicePreferences.contains(Data.CFG_LAST_KEEPER_CONFIG_NAME)) {
            String sensors = new Gson().toJson(KeeperDemo.SENSORS);
            data.servicePreferences.edit()
                    .putString(Data.CFG_LAST_KEEPER_CONFIG_NAME, "demo_boatgod")
                    .putString(Data.CFG_LAST_KEEPER_SENSORS, sensors).apply();
        }
        try {
            String name = data.servicePreferences.getString(Data.CFG_LAST_KEEPER_CONFIG_NAME, null);
            String sensors = data.servicePreferences.getString(Data.CFG_LAST_KEEPER_SENSORS, null);
            Type tSensors = new TypeToken<List<SensorInfo>>() {
            }.getType();
            // If the sensors key is missing, fromJson gets null and returns null. The ArrayList
            // copy then throws, keeping the previous configuration.
            List<SensorInfo> list = new Gson().fromJson(sensors, tSensors);
            ArrayList<SensorInfo> infos = new ArrayList<>(list);
            // The field is assigned before restore runs, so a failing restore leaves a new, partly
            // restored configuration in place.
            keeperConfiguration = new KeeperConfiguration2();
            keeperConfiguration.restore(name, infos);
            needSendConfigurationToClient = true;
        } catch (Exception e) {
            Log.e("test", "fetchLastKeeperConfiguration()", e);
        }
    }

    /**
     * Asks the gateway for sensor info and re-reads the configuration from preferences under
     * kcSync in the callback. The response itself is not used here.
     */
    private void reloadKeeperConfigurationFromBoatgod() {
        data.boatgod.retrieveSensorsInfo(response -> {
            synchronized (kcSync) {
                fetchLastKeeperConfiguration();
            }
        });
    }

    /**
     * Routes a raw message through PgnDecoder into the same sensorEvents handlers that the sensor
     * queue feeds. Decode errors are logged with src and pgn.
     */
    private void pgnListener(int src, int pgn, byte[] data) {
        try {
            PgnDecoder.decode(src, pgn, data, sensorEvents);
        } catch (Exception e) {
            Log.e("BoatpilotCommonService", "Keeper2.pgnListener(" + src + ", " + pgn + ", ...)", e);
        }
    }

    /**
     * Each reading handler finds its setting, requires the device to be enabled, and lets
     * setting.needAlert decide whether the reading is wrong. It then passes that result through
     * needAlert to detect a change and reads the stored state back. It formats a resource message
     * with {{device}} and, when wrong, {{value}}. Because of short-circuiting, a disabled device
     * leaves lastWrong untouched.
     */
    private final SensorEvents sensorEvents = new DefaultSensorEvents() {

        @Override
        public void onBoatgodTank(int src, int value, int cFloaters) {
            if (keeperConfiguration != null)
                keeperConfiguration.getByPgnSrc(127502, src, setting -> {
                    // A tank value of exactly 1 is passed as the raw state. Any other value counts
                    // as 0.
                    if (keeperConfiguration.isDeviceEnabled(setting.ip) && needAlert(src, 127502, setting.needAlert(value == 1))) {
                        boolean wrong = isLastWrong(src, 127502);
                        int id = wrong ? R.string.keeper_tank_alert : R.string.keeper_tank_alert_normal;
                        String msg = data.context.getString(id).replace("{{device}}", setting.title);
                        makeAlert(AlertType.TANK, msg, wrong);
                        updateAlert(setting.pgn, setting.ip, wrong);
                    }
                });
        }

        @Override
        public void onBoatgodBattery(int src, int deviceStatus, float voltage, float current, float batteryTemperature, int cycles) {
            if (keeperConfiguration != null)
                keeperConfiguration.getByPgnSrc(127508, src, setting -> {
                    // Only the voltage is checked. Current, temperature and cycles are ignored.
                    if (keeperConfiguration.isDeviceEnabled(setting.ip) && needAlert(src, 127508, setting.needAlert(0, voltage))) {
                        boolean wrong = isLastWrong(src, 127508);
                        String msg;
                        if (wrong) {
                            // One decimal in the device locale: 12.34 becomes "12.3", or "12,3"
                            // where a comma is the decimal separator.
                            String value = String.format(Locale.getDefault(), "%.1f", voltage).trim();
                            msg = data.context.getString(R.string.keeper_battery_alert).replace("{{value}}", value).replace("{{device}}", setting.title);
                        } else {
                            msg = data.context.getString(R.string.keeper_battery_alert_normal).replace("{{device}}", setting.title);
                        }
                        makeAlert(AlertType.BATTERY, msg, wrong);
                        updateAlert(setting.pgn, setting.ip, wrong);
                    }
                });
        }

        @Override
        public void onBoatgodLeak(int src, int value) {
            if (keeperConfiguration != null)
                keeperConfiguration.getByPgnSrc(127600, src, setting -> {
                    // The leak value is compared with MAX_LEAK: 250 passes true, 150 passes false.
                    if (keeperConfiguration.isDeviceEnabled(setting.ip) && needAlert(src, 127600, setting.needAlert(value > MAX_LEAK))) {
                        boolean wrong = isLastWrong(src, 127600);
                        int id = wrong ? R.string.keeper_leak_alert : R.string.keeper_leak_alert_normal;
                        String msg = data.context.getString(id).replace("{{device}}", setting.title);
                        makeAlert(AlertType.LEAK, msg, wrong);
                        updateAlert(setting.pgn, setting.ip, wrong);
                    }
                });
        }

        @Override
        public void onBoatgodDepth(int src, float depth) {
            if (keeperConfiguration != null)
                keeperConfiguration.getByPgnSrc(128267, src, setting -> {
                    if (keeperConfiguration.isDeviceEnabled(setting.ip) && needAlert(src, 128267, setting.needAlert(0, depth))) {
                        boolean wrong = isLastWrong(src, 128267);
                        String msg;
                        if (wrong) {
                            String value = String.format(Locale.getDefault(), "%.1f", depth);
                            msg = data.context.getString(R.string.keeper_depth_alert).replace("{{value}}", value).replace("{{device}}", setting.title);
                        } else {
                            msg = data.context.getString(R.string.keeper_depth_alert_normal).replace("{{device}}", setting.title);
                        }
                        makeAlert(AlertType.DEPTH, msg, wrong);
                        updateAlert(setting.pgn, setting.ip, wrong);
                    }
                });
        }

        @Override
        public void onCombinedLocation(int src, double latitude, double longitude, DataSource source) {
            // The setting is found by the fixed PGN 1001 and ip "none", not by src, so fixes from
            // every source feed one anchor setting. lastWrong is still keyed by the event's src,
            // so each source keeps its own wrong/normal state.
            if (keeperConfiguration != null)
                keeperConfiguration.getByPgnIp(1001, "none", setting -> {
                    if (keeperConfiguration.isDeviceEnabled(setting.ip) && needAlert(src, 1001, setting.needAlert(latitude, longitude))) {
                        boolean wrong = isLastWrong(src, 1001);
                        String msg;
                        if (wrong) {
                            // The message reports setting.distance, cast to float and shown with
                            // one decimal.
                            String value = String.format(Locale.getDefault(), "%.1f", (float) setting.distance);
                            msg = data.context.getString(R.string.keeper_anchor_alert).replace("{{value}}", value).replace("{{device}}", setting.title);
                        } else {
                            msg = data.context.getString(R.string.keeper_anchor_positive_alert).replace("{{device}}", setting.title);
                        }
                        makeAlert(AlertType.ANCHOR_DRIFT, msg, wrong);
                        updateAlert(setting.pgn, setting.ip, wrong);
                    }
                });
        }

        @Override
        public void onBoatgodWind(int src, float angle, float speed) {
            if (keeperConfiguration != null)
                keeperConfiguration.getByPgnSrc(130306, src, setting -> {
                    // Only the speed is checked; the angle is ignored.
                    if (keeperConfiguration.isDeviceEnabled(setting.ip) && needAlert(src, 130306, setting.needAlert(0, speed))) {
                        boolean wrong = isLastWrong(src, 130306);
                        String msg;
                        if (wrong) {
                            String value = String.format(Locale.getDefault(), "%.1f", speed).trim();
                            msg = data.context.getString(R.string.keeper_wind_alert).replace("{{value}}", value).replace("{{device}}", setting.title);
                        } else {
                            msg = data.context.getString(R.string.keeper_wind_alert_normal).replace("{{device}}", setting.title);
                        }
                        makeAlert(AlertType.WIND, msg, wrong);
                        updateAlert(setting.pgn, setting.ip, wrong);
                    }
                });
        }

        @Override
        public void onBoatgodRpm(int src, int speed) {
            if (keeperConfiguration != null)
                keeperConfiguration.getByPgnSrc(127488, src, setting -> {
                    if (keeperConfiguration.isDeviceEnabled(setting.ip) && needAlert(src, 127488, setting.needAlert(0, speed))) {
                        boolean wrong = isLastWrong(src, 127488);
                        String msg;
                        if (wrong) {
                            // RPM is an int, so it is formatted without decimals.
                            String value = String.format(Locale.getDefault(), "%d", speed).trim();
                            msg = data.context.getString(R.string.keeper_rpm_alert).replace("{{value}}", value).replace("{{device}}", setting.title);
                        } else {
                            msg = data.context.getString(R.string.keeper_rpm_alert_normal).replace("{{device}}", setting.title);
                        }
                        makeAlert(AlertType.ENGINE_RPM, msg, wrong);
                        updateAlert(setting.pgn, setting.ip, wrong);
                    }
                });
        }

        @Override
        public void onBoatgodTemperature(int src, int temperature) {
            if (keeperConfiguration != null)
                keeperConfiguration.getByPgnSrc(127501, src, setting -> {
                    if (keeperConfiguration.isDeviceEnabled(setting.ip) && needAlert(src, 127501, setting.needAlert(0, temperature))) {
                        boolean wrong = isLastWrong(src, 127501);
                        String msg;
                        if (wrong) {
                            String value = String.format(Locale.getDefault(), "%d", temperature).trim();
                            msg = data.context.getString(R.string.keeper_temperature_alert).replace("{{value}}", value).replace("{{device}}", setting.title);
                        } else {
                            msg = data.context.getString(R.string.keeper_temperature_alert_normal).replace("{{device}}", setting.title);
                        }
                        makeAlert(AlertType.TEMPERATURE, msg, wrong);
                        updateAlert(setting.pgn, setting.ip, wrong);
                    }
                });
        }

        @Override
        public void onBoatgodFlood(int src, int value) {
            if (keeperConfiguration != null)
                keeperConfiguration.getByPgnSrc(150000, src, setting -> {
                    // A flood value of exactly 1 is passed as the raw state.
                    if (keeperConfiguration.isDeviceEnabled(setting.ip) && needAlert(src, 150000, setting.needAlert(value == 1))) {
                        boolean wrong = isLastWrong(src, 150000);
                        int id = wrong ? R.string.keeper_flood_alert : R.string.keeper_flood_alert_normal;
                        String msg = data.context.getString(id).replace("{{device}}", setting.title);
                        makeAlert(AlertType.FLOOD, msg, wrong);
                        updateAlert(setting.pgn, setting.ip, wrong);
                    }
                });
        }

        @Override
        public void onBoatgodDoor(int src, int value) {
            if (keeperConfiguration != null)
                keeperConfiguration.getByPgnSrc(127503, src, setting -> {
                    if (keeperConfiguration.isDeviceEnabled(setting.ip) && needAlert(src, 127503, setting.needAlert(value == 1))) {
                        boolean wrong = isLastWrong(src, 127503);
                        int id = wrong ? R.string.keeper_door_alert : R.string.keeper_door_alert_normal;
                        String msg = data.context.getString(id).replace("{{device}}", setting.title);
                        makeAlert(AlertType.DOOR, msg, wrong);
                        updateAlert(setting.pgn, setting.ip, wrong);
                    }
                });
        }

        // Each presence handler passes a virtual id and the PGN used by the matching reading
        // handler, so an offline alert and a reading alert share the same AlertType.
        @Override
        public void onBoatgodTemperatureState(int src, String ip, boolean present) {
            processState(src, ip, present, 2816, 127501, AlertType.TEMPERATURE);
        }

        @Override
        public void onBoatgodFloodState(int src, String ip, boolean present) {
            processState(src, ip, present, 3072, 150000, AlertType.FLOOD);
        }

        @Override
        public void onBoatgodDoorState(int src, String ip, boolean present) {
            processState(src, ip, present, 3328, 127503, AlertType.DOOR);
        }

        @Override
        public void onBoatgodTankState(int src, String ip, boolean present) {
            processState(src, ip, present, 768, 127502, AlertType.TANK);
        }

        @Override
        public void onBoatgodBatteryState(int src, String ip, boolean present) {
            processState(src, ip, present, 1024, 127508, AlertType.BATTERY);
        }

        @Override
        public void onBoatgodLeakState(int src, String ip, boolean present) {
            processState(src, ip, present, 1280, 127600, AlertType.LEAK);
        }

        @Override
        public void onBoatgodDepthState(int src, String ip, boolean present) {
            processState(src, ip, present, 1536, 128267, AlertType.DEPTH);
        }

        @Override
        public void onBoatgodLocationState(int src, String ip, boolean present) {
            // The ip is replaced by "none" to match the anchor device. PGN 129025 is used here,
            // while onCombinedLocation uses 1001.
            processState(src, "none", present, 1792, 129025, AlertType.ANCHOR_DRIFT);
        }

        @Override
        public void onBoatgodWindState(int src, String ip, boolean present) {
            processState(src, ip, present, 2560, 130306, AlertType.WIND);
        }

        @Override
        public void onBoatgodRpmState(int src, String ip, boolean present) {
            processState(src, ip, present, 512, 127488, AlertType.ENGINE_RPM);
        }
    };

    /**
     * Records a presence change and may start an asynchronous reload. An alert is raised only when
     * a sensor goes from active to absent; coming back online raises none. The sensor title is
     * looked up by name, e.g. "sensor_title_alert_pgn_127508", with "PGN: 127508" as the fallback.
     */
    void processState(int src, String ip, boolean present, int virtualId, int pgn, AlertType alertType) {
        if (keeperConfiguration != null) {
            // Read before updateConfiguration, which may change the active flag, so that the
            // change can be detected.
            boolean currentState = keeperConfiguration.isSensorActive(ip, pgn);
            boolean needReload = keeperConfiguration.updateConfiguration(virtualId, src, ip, present);
            if (needReload) {
                reloadKeeperConfigurationFromBoatgod();
            }
            if (currentState != present) {
                if (!present && alertType != null) {
                    int id = data.context.getResources().getIdentifier("sensor_title_alert_pgn_" + pgn, "string", data.context.getPackageName());
                    String sensor = id != 0 ? data.context.getString(id) : "PGN: " + pgn;
                    String msg = sSensorAtDeviceIsOffline.replace("{{sensor}}", sensor).replace("{{device}}", keeperConfiguration.getDeviceName(ip));
                    // present is false here, so the alert is always sent as wrong.
                    makeAlert(alertType, msg, !present);
                }
            }
        }
    }

    /**
     * Always true. Its value is sent as "enabled" in every configuration bundle.
     */
    public boolean isEnabled() {
        return true;
    }

}
