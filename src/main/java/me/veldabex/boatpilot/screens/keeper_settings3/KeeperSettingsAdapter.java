/*
 * Keeps the keeper configuration received from the common service and lets screen code query
 * devices and sensors, send enable switches to the service, and merge newly arrived
 * configurations. applyConfiguration either replaces the stored configuration or updates its
 * settings in place. It collects change sets, drops per-sensor changes already covered by a
 * whole-device change, and posts listener callbacks to the main looper in a fixed order. The
 * stored configuration, deviceParams and the listener set are shared between the query, switch and
 * apply methods. The listener set is locked on itself.
 */
package me.veldabex.boatpilot.screens.keeper_settings3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Pair;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.common_service.CommonServiceClient;
import me.veldabex.boatpilot.common_service.keeper.shared.KeeperAlert;
import me.veldabex.boatpilot.common_service.keeper.shared.KeeperConfiguration2;
import me.veldabex.boatpilot.common_service.keeper.shared.KeeperSetting2;
import me.veldabex.boatpilot.common_service.misc.shared.ServiceRequest;
import me.veldabex.boatpilot.core.helpers.ParameterizedResponse;
import me.veldabex.boatpilot.screens.keeper_settings3.misc.DeviceParams;

import org.oscim.core.GeoPoint;

public class KeeperSettingsAdapter {
    /**
     * Used only by showSnackbarNotConnectedToBG; stays null until setActivity is called, and the
     * dialog is skipped while it is null.
     */
    private KeeperSettingsActivity3 activity = null;
    public void setActivity(KeeperSettingsActivity3 activity) {
        this.activity = activity;
    }

    /**
     * Per-ip online and alert state, filled from settings and alerts in applyConfiguration and
     * read back through haveOfflinesAndAlerts when notifying listeners.
     */
    public final DeviceParams deviceParams = new DeviceParams();

    /**
     * Every callback has an empty body, so a listener overrides only the events it needs.
     */
    public static class Events {
        public void onActiveChanged(int pgn, String ip, boolean isActive) {}
        public void onParamChanged(int pgn, String ip, int num, float value) {}
        public void onParamEnabledChanged(int pgn, String ip, int num, boolean isEnabled) {}
        public void onDeviceChanged(String ip) {}
        public void onConfigurationChanged(boolean configPresent) {}
        public void onDeviceParamsChanged(String ip, boolean isOffline, boolean isAlert) {}
    }

    /**
     * A set, so adding the same listener twice registers it once. All access synchronizes on the
     * set itself.
     */
    private final HashSet<Events> listeners = new HashSet<>();
    public void addListener(Events listener) {
        synchronized (listeners) {
            if (listener != null)
                listeners.add(listener);
        }
    }
    public void removeListener(Events listener) {
        synchronized (listeners) {
            if (listener != null)
                listeners.remove(listener);
        }
    }
    /**
     * The lock is held for the whole iteration, so an add or remove from another thread waits
     * until every callback has returned.
     */
    private final void eachListener(ParameterizedResponse<Events> callback) {
        synchronized (listeners) {
            for (Events e : listeners)
                callback.onComplete(e);
        }
    }

    /**
     * Returns the title of the first setting whose ip matches, or null when ip is null, no
     * configuration is loaded, or nothing matches.
     */
    public String getDeviceTitle(String ip) {
        if (ip==null) return null;
        if (keeperConfiguration==null) return null;
        String title = null;
        for(KeeperSetting2 s : keeperConfiguration.settings) {
            if (Objects.equals(ip, s.ip)) {
                title = s.title;
                break;
            }
        }
        return title;
    }

    private KeeperConfiguration2 keeperConfiguration = null;

    /**
     * Unlike the query methods below, throws instead of returning null, with separate messages for
     * a missing configuration and a missing pgn/ip pair.
     */
    private KeeperSetting2 getByPgnIp(int pgn, String ip) throws KeeperConfigurationException {
        if (keeperConfiguration == null)
            throw new KeeperConfigurationException("No Keeper Configuration from service");
        KeeperSetting2 setting = keeperConfiguration.getByPgnIp(pgn, ip);
        if (setting == null)
            throw new KeeperConfigurationException("No such PGN and/or IP");
        return setting;
    }

    public boolean getDeviceEnabled(String ip) throws KeeperConfigurationException {
        if (this.keeperConfiguration==null)
            throw new KeeperConfigurationException("No Keeper Configuration from service");
        return this.keeperConfiguration.isDeviceEnabled(ip);
    }

    /**
     * Updates the local copy first, then sends KEEPER_SWITCH_DEVICE with "ip" and "enabled".
     * Listeners are then called on the caller's thread, not posted through uiHandler.
     */
    public void setDeviceEnabled(String ip, boolean enabled) throws KeeperConfigurationException {
        if (this.keeperConfiguration==null)
            throw new KeeperConfigurationException("No Keeper Configuration from service");
        this.keeperConfiguration.switchDeviceSensors(ip, enabled);
        Bundle b = new Bundle();
        b.putString("ip", ip);
        b.putBoolean("enabled", enabled);
        CommonServiceClient.getInstance().serviceRequest(ServiceRequest.Type.KEEPER_SWITCH_DEVICE, b);
        eachListener(events -> events.onDeviceChanged(ip));
    }

    /**
     * True when any setting for this ip has demoRestrict set; false with no configuration.
     */
    public boolean isDeviceDemoRestricted(String ip) {
        if (keeperConfiguration != null)
            for (KeeperSetting2 s : keeperConfiguration.settings)
                if (Objects.equals(s.ip, ip) && s.demoRestrict)
                    return true;
        return false;
    }

    /**
     * Needs a loaded configuration, and num must be a valid index into s.parameterEnabled. The
     * early return skips the service request when the flag already holds that value. The
     * enabled-sensor count is taken after the flag flips, so disabling the last enabled sensor of
     * a device gives switchOn false.
     */
    public void setSensorEnabled(KeeperSetting2 s, int num, boolean isEnabled) throws KeeperConfigurationException {
        if (s.parameterEnabled[num] == isEnabled) return;
        s.parameterEnabled[num] = isEnabled;
        boolean switchOn = (keeperConfiguration.getEnabledDeviceSensorsCount(s.ip) > 0);
        Bundle b = new Bundle();
        b.putString("ip", s.ip);
        b.putInt("pgn", s.pgn);
        b.putInt("num", num);
        b.putBoolean("enabled", isEnabled);
        CommonServiceClient.getInstance().serviceRequest(ServiceRequest.Type.KEEPER_SWITCH_PARAMETER, b);
        // Keeps the device flag matching its sensors. With two sensors of which one is enabled,
        // disabling that one turns the device from "enabled" to "disabled" locally and fires
        // onDeviceChanged. No KEEPER_SWITCH_DEVICE request is sent here.
        if (getDeviceEnabled(s.ip) != switchOn) {
            keeperConfiguration.devices.put(s.ip, (switchOn ? "enabled" : "disabled"));
            eachListener(events -> events.onDeviceChanged(s.ip));
        }
    }

    /**
     * Returns null without a configuration, while getDeviceSensors returns an empty list in the
     * same case.
     */
    public Set<String> getDevices() {
        return (keeperConfiguration == null) ? null : keeperConfiguration.getDevices();
    }

    /**
     * Builds a fresh list on each call, holding the configuration's own setting objects in
     * configuration order.
     */
    public List<KeeperSetting2> getDeviceSensors(String ip) {
        ArrayList<KeeperSetting2> l = new ArrayList<>();
        if (ip==null || keeperConfiguration==null) return l;
        for(KeeperSetting2 s : keeperConfiguration.settings) {
            if (Objects.equals(s.ip,ip)) {
                l.add(s);
            }
        }
        return l;
    }

    /**
     * Synchronized so two configurations arriving together are merged one after the other.
     * Listener delivery happens later on the main looper.
     */
    public synchronized void applyConfiguration(KeeperConfiguration2 config) {

        // Change sets filled by whichever branch runs below and delivered together once pruned.
        final HashSet<KeeperSetting2> changedActiveItems = new HashSet<>();
        final ArrayList<Pair<KeeperSetting2, Integer>> changedParamItems = new ArrayList<>();
        final ArrayList<Pair<KeeperSetting2, Integer>> changedParamEnabledItems = new ArrayList<>();
        final HashSet<String> paramChanges = new HashSet<>();
        final HashSet<String> changedDevices = new HashSet<>();
        boolean warnConfigurationChanged = false, hasConfig = false;

        // A null configuration drops all state and later reports onConfigurationChanged(false).
        if (config == null) {
            keeperConfiguration = null;
            deviceParams.clear();
            warnConfigurationChanged = true;
        } else if (keeperConfiguration == null
                || ! Objects.equals(config.boatgodId, keeperConfiguration.boatgodId)
                || ! Objects.equals(config.getDevicesSum(), keeperConfiguration.getDevicesSum())
            ) {

            // Just replace
            this.keeperConfiguration = config;

            // Full replace happens for the first configuration, a different boatgodId, or a
            // different devices sum. Device state is rebuilt from scratch and every ip is marked
            // changed.
            deviceParams.clear();

            for (KeeperSetting2 s : this.keeperConfiguration.settings) {
                changedDevices.add(s.ip);
                // An ip joins paramChanges only when updateOnline reports a change.
                if (deviceParams.updateOnline(s.ip, s.pgn, s.isActive))
                    paramChanges.add(s.ip);
            }
            for (KeeperAlert a : this.keeperConfiguration.alerts)
                if (deviceParams.updateAlert(a.ip, a.pgn, a.isAlert))
                    paramChanges.add(a.ip);
            // config is non-null in this branch, so listeners receive
            // onConfigurationChanged(true).
            hasConfig = (keeperConfiguration != null);
            warnConfigurationChanged = true;

        } else {

            // Starts with all stored settings; each one matched by the incoming list is removed,
            // and whatever is left was dropped by the service.
            final HashSet<KeeperSetting2> notInConfigSettings = new HashSet<>();
            notInConfigSettings.addAll(this.keeperConfiguration.settings);

            // Check for changes in each item
            config_settings_loop:
            for (KeeperSetting2 n : config.settings) {

                // Settings are matched on the pgn and ip pair by linear search, so the merge costs
                // stored settings times incoming settings.
                for (KeeperSetting2 o : this.keeperConfiguration.settings) {
                    if (n.pgn == o.pgn && Objects.equals(n.ip, o.ip)) {

                        // Look for deltas
                        boolean changed =
                                (n.type != o.type)
                                        || ! (Objects.equals(n.title, o.title))
                                        || (n.isActive != o.isActive)
                                        || ! o.isParamsEquals(n)
                        ;
                        // A type or title change marks the whole device. An active change is also
                        // kept as an item event, but pruning drops that event if its device is
                        // already marked.
                        if (changed) {
                            if (n.type != o.type || ! Objects.equals(n.title, o.title)) {
                                changedDevices.add(o.ip);
                            }
                            if (n.isActive != o.isActive)
                                changedActiveItems.add(o);
                            // Update
                            o.src = n.src;
                            // Fields are copied into the existing object, so references held by
                            // listeners and getDeviceSensors results stay valid.
                            o.title = n.title;
                            o.isActive = n.isActive;
                            // Online state is refreshed only for settings that differ, since
                            // unchanged ones already hold the same isActive.
                            if (deviceParams.updateOnline(o.ip, o.pgn, o.isActive))
                                paramChanges.add(o.ip);
                            // Parameters section
                            if (n.parameterCount == o.parameterCount) {
                                // With equal counts each index is compared. Value and enabled
                                // changes become per-index events, while a min or max change marks
                                // the whole device.
                                for (int i = 0; i < o.parameterCount; i++) {
                                    if (n.parameter[i] != o.parameter[i])
                                        changedParamItems.add(new Pair<>(o, i));
                                    if (n.parameterEnabled[i] != o.parameterEnabled[i])
                                        changedParamEnabledItems.add(new Pair<>(o, i));
                                    if (n.min[i] != o.min[i] || n.max[i] != o.max[i])
                                        changedDevices.add(o.ip);
                                    o.parameter[i] = n.parameter[i];
                                    o.parameterEnabled[i] = n.parameterEnabled[i];
                                    o.min[i] = n.min[i];
                                    o.max[i] = n.max[i];
                                }
                            } else {
                                // Param count changed, just replace whole
                                o.parameterCount = n.parameterCount;
                                // A different count replaces the arrays with copies trimmed to
                                // parameterCount, so the stored setting shares no array with the
                                // incoming one.
                                o.min = Arrays.copyOf(n.min, n.parameterCount);
                                o.max = Arrays.copyOf(n.max, n.parameterCount);
                                o.parameter = Arrays.copyOf(n.parameter, n.parameterCount);
                                o.parameterEnabled = Arrays.copyOf(n.parameterEnabled, n.parameterCount);
                                changedDevices.add(o.ip);
                            }
                            // The anchor is copied into a new GeoPoint rather than shared with the
                            // incoming setting.
                            o.anchorLocation = (n.anchorLocation == null) ? null : new GeoPoint(n.anchorLocation.latitudeE6,n.anchorLocation.longitudeE6);
                        }
                        // Matched, so this setting is kept; the labelled continue skips the
                        // add-as-new step below.
                        notInConfigSettings.remove(o);
                        continue config_settings_loop;
                    }
                }
                // If not found, add
                this.keeperConfiguration.settings.add(n);
                // An incoming setting with no pgn/ip match is stored as the incoming object
                // itself.
                changedDevices.add(n.ip);
            }

            for (KeeperSetting2 s : notInConfigSettings) {
                changedDevices.add(s.ip);
            }
            // Settings absent from the incoming list are removed after their ips were marked
            // changed.
            this.keeperConfiguration.settings.removeAll(notInConfigSettings);

            // Alerts
            this.keeperConfiguration.alerts.clear();
            // Alerts are replaced wholesale rather than merged item by item.
            this.keeperConfiguration.alerts.addAll(config.alerts);

            // Devices status
            for (String ip : config.devices.keySet())
                if (config.isDeviceEnabled(ip) != this.keeperConfiguration.isDeviceEnabled(ip))
                    changedDevices.add(ip);
            // The enabled comparison above visits only ips present in the incoming map; the stored
            // map is then replaced by it.
            this.keeperConfiguration.devices.clear();
            this.keeperConfiguration.devices.putAll(config.devices);

            // Alerts are fed after the devices map so deviceParams holds the new alert flags
            // before delivery.
            for (KeeperAlert a : this.keeperConfiguration.alerts)
                if (deviceParams.updateAlert(a.ip, a.pgn, a.isAlert))
                    paramChanges.add(a.ip);

            // An in-place merge never fires onConfigurationChanged.
            hasConfig = false;
            warnConfigurationChanged = false;
        }

        // Per-item events are dropped for any ip already in changedDevices, since onDeviceChanged
        // covers it. If a sensor on ip A toggles active and A's title also changed, only
        // onDeviceChanged(A) is sent.
        removeFromChangedDevices(changedActiveItems, changedDevices);
        removeFromChangedDevices(changedParamItems, changedDevices);
        removeFromChangedDevices(changedParamEnabledItems, changedDevices);
        removeChangedParamsFromChangedDevices(paramChanges, changedDevices);

        // Final copies so the posted lambda can capture them.
        final boolean warning = warnConfigurationChanged;
        final boolean hasConfiguration = hasConfig;

        // Callbacks run on the main looper, in order: active, parameter value, parameter enabled,
        // device params, device, then configuration. Values are read from the setting objects when
        // the post runs, so they reflect any later merge.
        uiHandler.post(() -> eachListener(events -> {

            for(KeeperSetting2 t : changedActiveItems)
                events.onActiveChanged(t.pgn, t.ip, t.isActive);

            for(Pair<KeeperSetting2, Integer> t : changedParamItems)
                events.onParamChanged(t.first.pgn, t.first.ip, t.second, t.first.parameter[t.second]);

            for(Pair<KeeperSetting2, Integer> t : changedParamEnabledItems)
                events.onParamEnabledChanged(t.first.pgn, t.first.ip, t.second, t.first.parameterEnabled[t.second]);

            // If haveOfflinesAndAlerts throws for an ip, that ip is skipped for this listener and
            // delivery goes on.
            for(String ip : paramChanges) {
                try {
                    Pair<Boolean, Boolean> st = deviceParams.haveOfflinesAndAlerts(ip);
                    events.onDeviceParamsChanged(ip, st.first, st.second);
                } catch (Exception ignored) {
                }
            }

            for(String ip : changedDevices)
                events.onDeviceChanged(ip);

            // Call onConfigurationChanged after onDeviceChanged
            if (warning) events.onConfigurationChanged(hasConfiguration);
        }));
    }

    /**
     * Removes, in place through the iterator, every ip that will already get onDeviceChanged.
     */
    private void removeChangedParamsFromChangedDevices(HashSet<String> changedParams, HashSet<String> changedDevices) {
        Iterator<String> it = changedParams.iterator();
        while (it.hasNext()) {
            String ip = it.next();
            if (changedDevices.contains(ip))
                it.remove();
        }
    }

    /**
     * Same pruning for a set of settings, keyed by each setting's ip.
     */
    private void removeFromChangedDevices(HashSet<KeeperSetting2> l1, HashSet<String> changedDevices) {
        Iterator<KeeperSetting2> it = l1.iterator();
        while (it.hasNext()) {
            KeeperSetting2 n = it.next();
            if (changedDevices.contains(n.ip))
                it.remove();
        }
    }

    /**
     * Same pruning for setting/index pairs, keyed by the pair's setting ip.
     */
    private void removeFromChangedDevices(ArrayList<Pair<KeeperSetting2, Integer>> l2, HashSet<String> changedDevices) {
        Iterator<Pair<KeeperSetting2, Integer>> it = l2.iterator();
        while (it.hasNext()) {
            Pair<KeeperSetting2, Integer> p = it.next();
            if (changedDevices.contains(p.first.ip))
                it.remove();
        }
    }

    /**
     * Bound to the main looper so listener callbacks from applyConfiguration reach the UI thread
     * whatever thread applied the configuration.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * The positive button returns an ACTION_SETTINGS intent with RESULT_OK and finishes the
     * activity. Cancel just dismisses the dialog.
     */
    public void showSnackbarNotConnectedToBG() {
        if (activity == null) return;
        TextView v = (TextView) new AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                .setTitle(R.string.connect_boatgod_first)
                .setMessage(Html.fromHtml(activity.getResources().getString(R.string.in_order_to_use_boatgod)))
                .setCancelable(true)
                .setIcon(R.drawable.splash_logo_small)
                .setPositiveButton(R.string.connect_boatgod, (dialog, id) -> {
                    Intent intent = new Intent();
                    intent.setAction(KeeperSettingsActivity3.ACTION_SETTINGS);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                })
                .setNegativeButton(R.string.cancel, null)
                .show()
                .findViewById(android.R.id.message);
        // The message view exists only once show() has run. LinkMovementMethod makes the links in
        // the HTML message clickable.
        v.setMovementMethod(LinkMovementMethod.getInstance());
    }

}
