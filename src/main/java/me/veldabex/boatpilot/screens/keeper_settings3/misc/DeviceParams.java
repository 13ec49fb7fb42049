/*
 * Tracks, for each device ip, a map from integer id to a pair of flags (online, alert) and reduces
 * those pairs to per-device summaries. updateOnline and updateAlert each replace one flag of a
 * pair and report whether the value changed. haveOfflinesAndAlerts reports whether any id of a
 * device is offline and whether any is alerting. These three methods lock on the outer map.
 */
package me.veldabex.boatpilot.screens.keeper_settings3.misc;

import android.util.Pair;

import java.util.HashMap;
import java.util.Map;

import me.veldabex.boatpilot.screens.keeper_settings3.KeeperConfigurationException;

public class DeviceParams {
    /**
     * In each pair, first is the online flag and second is the alert flag. Pairs are replaced,
     * never mutated.
     */
    private final HashMap<String, HashMap<Integer, Pair<Boolean, Boolean>>> map = new HashMap<>();

    public void clear() {
        map.clear();
    }

    public boolean updateOnline(String ip, int id, boolean isOnline) {
        synchronized (map) {
            if(!map.containsKey(ip)) {
                map.put(ip, new HashMap<>());
            }

            HashMap<Integer, Pair<Boolean, Boolean>> ipMap = map.get(ip);
            if(!ipMap.containsKey(id)) {
                // A new id returns true, and its alert flag defaults to false.
                ipMap.put(id, new Pair<>(isOnline, false));
            } else {
                Pair<Boolean, Boolean> params = ipMap.get(id);
                ipMap.put(id, new Pair<>(isOnline, params.second));

                // The new pair is stored before the comparison, so the map is current either way.
                // For example, updateOnline(ip, 5, true) called twice returns true, then false.
                if (params.first == isOnline) {
                    return false;
                }
            }
            return true;
        }
    }

    public boolean updateAlert(String ip, int id, boolean isAlert) {
        synchronized (map) {
            if(!map.containsKey(ip)) {
                map.put(ip, new HashMap<>());
            }

            HashMap<Integer, Pair<Boolean, Boolean>> ipMap = map.get(ip);
            if(!ipMap.containsKey(id)) {
                // A new id starts with online set to false, so an id seen only through alerts
                // counts as offline in haveOfflinesAndAlerts.
                ipMap.put(id, new Pair<>(false, isAlert));
            } else {
                Pair<Boolean, Boolean> params = ipMap.get(id);
                ipMap.put(id, new Pair<>(params.first, isAlert));

                if (params.second == isAlert) {
                    return false;
                }
            }
            return true;
        }
    }

    public Pair<Boolean, Boolean> haveOfflinesAndAlerts(String ip) throws KeeperConfigurationException {
        synchronized (map) {
        // An ip that never went through an update method throws here instead of returning (false,
        // false).
        if(!map.containsKey(ip)) {
            throw new KeeperConfigurationException("No such device");
        }

        boolean oflline = false;
        boolean alert = false;
        HashMap<Integer, Pair<Boolean, Boolean>> ipMap = map.get(ip);
        for(Map.Entry<Integer, Pair<Boolean, Boolean>> val : ipMap.entrySet()) {
            // One offline id makes the device offline, and one alerting id makes it alerting. For
            // example, pairs (true, false) and (false, true) give (true, true).
            if(!val.getValue().first) {
                oflline = true;
            }
            if(val.getValue().second) {
                alert = true;
            }
        }

        return new Pair<Boolean, Boolean>(oflline, alert);
        }
    }

    /**
     * Returns false when either the ip or the id is unknown.
     */
    public boolean isAlert(String ip, int id) {
        HashMap<Integer, Pair<Boolean, Boolean>> ipMap = map.get(ip);
        if(ipMap != null) {
            Pair<Boolean, Boolean> pair = ipMap.get(id);
            if(pair != null) {
                return pair.second;
            }
        }

        return false;
    }
}
