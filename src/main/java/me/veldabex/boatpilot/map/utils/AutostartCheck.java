/*
 * Tries a fixed list of vendor settings activities in order and starts the first one that resolves
 * and opens without an exception.
 */
package me.veldabex.boatpilot.map.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Opens the vendor's "autostart" settings screen, where a phone maker keeps one.
 */
public class AutostartCheck {

    /**
     * Each row is a package name and an activity class name. One package has two rows, so its
     * second screen is tried when the first is absent.
     */
    private static final String[][] SCREENS = {
            {"com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"},
            {"com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"},
            {"com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"},
            {"com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"},
            {"com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"},
            {"com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"},
            {"com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"},
            {"com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"},
            {"com.asus.mobilemanager", "com.asus.mobilemanager.entry.FunctionActivity"},
    };

    /**
     * Returns false when no such screen resolves on this device.
     */
    public static boolean start(Activity activity) {
        PackageManager pm = activity.getPackageManager();
        for (String[] screen : SCREENS) {
            Intent intent = new Intent().setComponent(new ComponentName(screen[0], screen[1]));
            // Checking the resolution first keeps the loop from starting components this device
            // does not have.
            if (pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                try {
                    activity.startActivity(intent);
                    return true;
                } catch (Exception ignored) {
                }
            }
        }
        // Reached only when no row both resolved and started.
        return false;
    }
}
