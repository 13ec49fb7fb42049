/*
 * Static helpers for the current process name, starting a thread, deleting a file tree and
 * filtering permission results.
 */
package me.veldabex.boatpilot.core.helpers;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import java.io.File;
import java.util.ArrayList;

import me.veldabex.boatpilot.Boatpilot;

public final class Utils {

    /**
     * Name of the running process, e.g. "me.veldabex.boatpilot.eu:BoatpilotApp".
     */
    public static String getProcessName() {
        ActivityManager am = (ActivityManager) Boatpilot.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        // Matches this process's pid against the app's running processes.
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == Process.myPid()) {
                return info.processName;
            }
        }
        // Returns an empty string when no entry matches.
        return "";
    }

    public static void newThread(Runnable runnable) {
        // Starts a new, unpooled thread on every call.
        new Thread(runnable).start();
    }

    /**
     * Deletes a file or a directory with everything in it; failures are ignored.
     */
    public static void deleteDirWithSubdirs(File dir) {
        org.apache.commons.io.FileUtils.deleteQuietly(dir);
    }

    public static ArrayList<String> getPermissionsGranted(String[] permissions, int[] grantResults) {
        ArrayList<String> granted = new ArrayList<>();
        // Stops at the shorter of the two arrays: three permissions with two results check only
        // the first two.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            // Keeps the names of the granted permissions, in request order.
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            }
        }
        return granted;
    }
}
