/*
 * Holds the keeper setup for one boatgod: per-sensor threshold settings, the on/off state of each
 * device ip and the current alert list. restore() rebuilds settings and devices from the sensor
 * list and SharedPreferences; the update and save methods write changes back under keys that start
 * with "keeper.<boatgodId>.". The object travels as Gson JSON, inside a Bundle or as a string.
 * Most methods lock syncObj, so the lists are only read or changed under that monitor.
 */
package me.veldabex.boatpilot.common_service.keeper.shared;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import me.veldabex.boatpilot.common_service.boatgod.SensorInfo;
import me.veldabex.boatpilot.common_service.keeper.KeeperDemo;
import me.veldabex.boatpilot.common_service.misc.shared.PGN;
import me.veldabex.boatpilot.core.helpers.ParameterizedResponse;
import me.veldabex.boatpilot.core.helpers.PreferencesHolder;

/**
 * Fields marked transient are left out by Gson, so JSON holds only the id, settings, devices and
 * alerts.
 */
public class KeeperConfiguration2 {
    @SerializedName("boatgod_id")
    public String boatgodId;
    @SerializedName("settings")
    public ArrayList<KeeperSetting2> settings = new ArrayList<>();
    @SerializedName("devices")
    public HashMap<String, String> devices = new HashMap<>();
    @SerializedName("alerts")
    public ArrayList<KeeperAlert> alerts = new ArrayList<>();
    /**
     * Not serialized and not part of equals, so a copy made from JSON always starts with false.
     */
    transient public boolean isChanged = false;

    transient private final SharedPreferences preferences;
    transient private final Object syncObj;

    /**
     * Gson uses this no-arg constructor in fromJson, so deserialized copies also get preferences
     * and a fresh lock.
     */
    public KeeperConfiguration2() {
        this.preferences = PreferencesHolder.get();
        this.syncObj = new Object();
    }

    protected boolean canEqual(Object other) {
        return other instanceof KeeperConfiguration2;
    }

    // devices are compared by the set of ips taken from the settings
    @Override
    public boolean equals(Object o) {
        // The devices map itself is not compared, so two objects whose map states differ can still
        // be equal.
        if (o == this) return true;
        if (!(o instanceof KeeperConfiguration2)) return false;
        KeeperConfiguration2 other = (KeeperConfiguration2) o;
        if (!other.canEqual(this)) return false;
        if (!Objects.equals(boatgodId, other.boatgodId)) return false;
        if (!Objects.equals(settings, other.settings)) return false;
        if (!Objects.equals(getDevices(), other.getDevices())) return false;
        return Objects.equals(alerts, other.alerts);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, with the sorted ip set from getDevices standing in for
        // the devices map, so equal objects hash alike.
        int result = 1;
        result = result * 59 + (boatgodId == null ? 43 : boatgodId.hashCode());
        result = result * 59 + (settings == null ? 43 : settings.hashCode());
        Set<String> deviceIps = getDevices();
        result = result * 59 + (deviceIps == null ? 43 : deviceIps.hashCode());
        result = result * 59 + (alerts == null ? 43 : alerts.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "KeeperConfiguration2(boatgodId=" + boatgodId + ", settings=" + settings + ", devices=" + getDevices()
                + ", alerts=" + alerts + ", isChanged=" + isChanged + ", syncObj=" + syncObj + ")";
    }

    /**
     * Runs the callback under the shared lock and discards any exception it throws, so the caller
     * cannot tell whether it finished.
     */
    public void synchronize(Runnable callable) {
        synchronized (syncObj) {
            try {
                callable.run();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * A serialization failure leaves the bundle without the key.
     */
    public void toBundle(Bundle bundle) {
        try {
            bundle.putString("keeper_configuration", toJson());
        } catch (Exception ignored) {
        }
    }

    /**
     * Locks so the lists cannot change while Gson walks them.
     */
    public String toJson() {
        synchronized (syncObj) {
            return new Gson().toJson(this);
        }
    }

    public static KeeperConfiguration2 fromJson(String json) {
        return new Gson().fromJson(json, KeeperConfiguration2.class);
    }

    /**
     * Gives null when deserialization fails or the key is absent; callers must check for null.
     */
    public static KeeperConfiguration2 fromBundle(Bundle options) {
        try {
            String json = options.getString("keeper_configuration");
            return KeeperConfiguration2.fromJson(json);
        } catch (Exception ex) {
            Log.e("test", "fromBundle", ex);
            return null;
        }
    }

    public Set<String> getDevices() {
        synchronized (syncObj) {
            TreeSet<String> names = new TreeSet<>();
            for (KeeperSetting2 setting : settings) {
                names.add(setting.ip);
            }
            return names;
        }
    }

    public String getDevicesSum() {
        synchronized (syncObj) {
            StringBuilder sb=new StringBuilder();
            for(String ip: getDevices()){
                sb.append(ip);
            }
            return sb.toString();
        }
    }

    /**
     * Returns the title of the first setting with that ip.
     */
    public String getDeviceName(String ip) {
        synchronized (syncObj) {
            for (KeeperSetting2 setting : settings) {
                if (Objects.equals(ip, setting.ip)) {
                    return setting.title;
                }
            }
            return null;
        }
    }

    /**
     * Counts the settings for the ip that have at least one enabled parameter. The break stops
     * after the first enabled one, so each setting adds at most 1.
     */
    public final int getEnabledDeviceSensorsCount(String ip) {
        StringBuilder sb = new StringBuilder();
        synchronized (syncObj) {
            int count = 0;
            for (KeeperSetting2 setting : settings) {
                if (setting == null) continue;
                if (Objects.equals(setting.ip, ip)) {
                    for (int i = 0; i < setting.parameterCount; i++) {
                        if (setting.parameterEnabled[i]) {
                            sb.append("pgn=" + setting.pgn + ",num=" + i + ", ");
                            count++;
                            break;
                        }
                    }
                }
            }
            return count;
        }
    }

    /**
     * Looks up the setting under the lock but calls the callback after the lock is released. The
     * callback runs only on a match.
     */
    public final boolean getByPgnSrc(int pgn, int src, ParameterizedResponse<KeeperSetting2> response) {
        KeeperSetting2 setting = getByPgnSrc(pgn, src);
        if (setting != null)
            response.onComplete(setting);
        return setting != null;
    }

    public final KeeperSetting2 getByPgnSrc(int pgn, int src) {
        synchronized (syncObj) {
            for (KeeperSetting2 setting : settings) {
                if (setting.pgn == pgn && setting.src == src) {
                    return setting;
                }
            }
            return null;
        }
    }

    /**
     * Same contract as the pgn/src variant, matching by ip instead.
     */
    public final boolean getByPgnIp(int pgn, String ip, ParameterizedResponse<KeeperSetting2> response) {
        KeeperSetting2 setting = getByPgnIp(pgn, ip);
        if (setting != null)
            response.onComplete(setting);
        return setting != null;
    }

    /**
     * The ip "none" matches any ip, so the first setting with the pgn is returned.
     */
    public final KeeperSetting2 getByPgnIp(int pgn, String ip) {
        synchronized (syncObj) {
            for (KeeperSetting2 setting : settings) {
                if (setting.pgn == pgn &&
                        (Objects.equals(ip, "none") || Objects.equals(setting.ip, ip))) {
                    return setting;
                }
            }
            return null;
        }
    }

    /**
     * Returns false with no side effects when the ip is already recorded in the requested state.
     * Otherwise it records the state, persists it under "keeper.<boatgodId>.<ip>", and with sync
     * set switches every parameter of that device's settings, saving each setting that changes.
     */
    public boolean updateDevice(String ip, boolean isEnabled, boolean sync) {
        synchronized (syncObj) {
            if (devices.containsKey(ip) && "enabled".equals(devices.get(ip))==isEnabled) {
                return false;
            }
            devices.put(ip, isEnabled ? "enabled" : "disabled");
            preferences.edit().putBoolean("keeper." + boatgodId + "." + ip, isEnabled).apply();
            if(sync){
                switchDeviceSensors(ip,isEnabled,true);
            }
            return true;
        }
    }

    /**
     * Caller must hold syncObj. When save is set, each parameter that actually changes triggers
     * saveSetting for its setting.
     */
    private void switchDeviceSensors(String ip, boolean isEnabled, boolean save){
        for (KeeperSetting2 setting : settings) {
            if (setting == null) continue;
            if (Objects.equals(setting.ip, ip)) {
                for (int i = 0; i < setting.parameterCount; i++) {
                    if (setting.updateParameterEnabled(i, isEnabled) && save) {
                        saveSetting(setting.pgn, setting.ip);
                    }
                }
            }
        }
    }

    /**
     * Changes parameters in memory only; nothing is written to preferences.
     */
    public void switchDeviceSensors(String ip, boolean isEnabled){
        synchronized (syncObj) {
            switchDeviceSensors(ip,isEnabled,false);
        }
    }

    public boolean isDeviceEnabled(String ip) {
        synchronized (syncObj) {
            // An ip that was never recorded counts as disabled.
            return devices.containsKey(ip) && "enabled".equals(devices.get(ip));
        }
    }

    /**
     * Counts distinct ips that have at least one active setting and are enabled in the devices
     * map.
     */
    public int getDeviceAbleCount() {
        synchronized (syncObj) {
            HashSet<String> ips=new HashSet<>();
            for (KeeperSetting2 setting : settings)
                if (setting.isActive() && isDeviceEnabled(setting.ip))
                    ips.add(setting.ip);
            return ips.size();
        }
    }

    public boolean isSensorActive(String ip, int pgn) {
        synchronized (syncObj){
            for (KeeperSetting2 setting : settings) {
                if (setting.pgn == pgn && Objects.equals(ip, setting.ip)) {
                    return setting.isActive();
                }
            }
            return false;
        }
    }

    /**
     * Maps the state pgn to its sensor pgn; 0 means no mapping and gives false. Returns true only
     * when no matching setting exists, signalling the caller that the configuration lacks this
     * sensor. Otherwise it stores active and src, persists the setting and returns false.
     */
    public boolean updateConfiguration(int pgn, int src, String ip, boolean active) {
        synchronized (syncObj) {
            pgn = PGN.stateToSensor(pgn);
            if (pgn == 0) return false;

            KeeperSetting2 setting = getByPgnIp(pgn, ip);
            boolean needUpdate = setting == null;
            if (!needUpdate) {
                setting.isActive = active;
                setting.src=src;
                saveSetting(pgn, ip);
            }
            return needUpdate;
        }
    }

    /**
     * Takes no lock itself, so callers are expected to hold syncObj. Does nothing without a
     * boatgod id or a matching setting.
     */
    public void saveSetting(int pgn, String ip) {
        if (boatgodId == null) return;
        KeeperSetting2 setting = getByPgnIp(pgn, ip);
        if (setting != null) {
            String json = new Gson().toJson(setting);
            preferences.edit().putString("keeper." + boatgodId + "." + pgn + "." + ip, json).apply();
        }
    }

    /**
     * Replaces settings and devices with those for the given boatgod; alerts are kept. A null id
     * leaves both collections empty and boatgodId null. The anchor-drift pseudo-sensor is added
     * first, so it always gets a setting whenever 1001 is in PGN.KEEPER_SENSORS.
     */
    public void restore(String boatgodId, ArrayList<SensorInfo> sensors) {
        synchronized (syncObj) {
            try {
                ArrayList<SensorInfo> allSensors = new ArrayList<>();
                allSensors.add(SensorInfo.createAnchorDrift());
                allSensors.addAll(sensors);

                this.settings.clear();
                this.devices.clear();
                this.boatgodId = null;
                if (boatgodId == null) return;
                this.boatgodId = boatgodId;

                for (SensorInfo sensor : allSensors) {
                    if (!PGN.KEEPER_SENSORS.contains(sensor.pgn)) continue;
                    String settingKey = "keeper." + this.boatgodId + "." + sensor.pgn + "." + sensor.ip;
                    KeeperSetting2 setting = null;
                    // A stored setting is upgraded by adjustType; a version mismatch resets its
                    // thresholds to defaults. Parse failures leave setting null, which falls
                    // through to a fresh default.
                    if (preferences.contains(settingKey)) {
                        try {
                            String json = preferences.getString(settingKey, null);
                            if (json != null) {
                                setting = new Gson().fromJson(json, KeeperSetting2.class);
                                try {
                                    setting.adjustType();
                                } catch (Exception ignored) {
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    if (setting == null) {
                        setting = KeeperSetting2.create(sensor.pgn);
                        setting.ip = sensor.ip;
                    }
                    // Source, title and active state always come from the live sensor list,
                    // overriding stored values. The ip is kept from the stored JSON.
                    setting.src = sensor.src;
                    setting.title = sensor.name;
                    setting.isActive = sensor.isActive;

                    // 1001 is the anchor drift setting
                    setting.demoRestrict = boatgodId.equals(KeeperDemo.BOATGOD_ID) && setting.pgn!=1001;

                    this.settings.add(setting);

                    // Device state is read once per ip and defaults to disabled when nothing is
                    // stored.
                    if (!devices.containsKey(setting.ip)) {
                        boolean isEnabled = preferences.getBoolean("keeper." + this.boatgodId + "." + setting.ip, false);
                        devices.put(setting.ip, isEnabled ? "enabled" : "disabled");
                    }
                }
            } catch (Exception e) {
                Log.e("test", "KeeperConfiguration2.restore", e);
            }
        }
    }

    /**
     * Marks every setting active and drops all alerts. The logs print the state before and after;
     * toString takes the lock through getDevices.
     */
    public void resetAlertsAndState(){
        Log.d("test", "resetAlertsAndState() "+this);
        synchronized (syncObj){
            for (KeeperSetting2 setting : settings) {
                setting.isActive=true;
            }
            alerts.clear();
        }
        Log.d("test", "resetAlertsAndState() / "+this);
    }
}
