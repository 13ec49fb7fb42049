/*
 * Tracks which device's sensors are on screen. It owns one SensorsAdapter built from the shared
 * KeeperSettingsAdapter, and setDevice stores the ip and refills that adapter with
 * KeeperSettingsAdapter.getDeviceSensors(ip).
 */
package me.veldabex.boatpilot.screens.keeper_settings3.device;

import android.os.Handler;
import android.os.Looper;

import me.veldabex.boatpilot.screens.keeper_settings3.KeeperSettingsAdapter;

public class KeeperDeviceScreen {
    private final Handler ui = new Handler(Looper.getMainLooper());
    private final KeeperSettingsAdapter keeperSettingsAdapter;

    /**
     * Null until setDevice is first called, so getIp returns null before then.
     */
    private String ip = null;

    private final SensorsAdapter adapter;

    public KeeperDeviceScreen(KeeperSettingsAdapter keeperSettingsAdapter) {
        this.keeperSettingsAdapter = keeperSettingsAdapter;

        adapter = new SensorsAdapter(keeperSettingsAdapter);
    }

    public SensorsAdapter getAdapter() {
        return adapter;
    }

    public String getIp() {
        return ip;
    }

    public void setDevice(String ip) {
        this.ip = ip;

        adapter.setItems(keeperSettingsAdapter.getDeviceSensors(ip));
    }

}
