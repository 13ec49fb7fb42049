/*
 * Robolectric shadow of ActivityManager, enabled per test class through Config shadows. It keeps
 * the context the manager was built with and uses it to rename this process in the list of running
 * processes.
 */
package me.veldabex.boatpilot;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Handler;
import android.os.Process;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * Robolectric runs one process and names it after the package; this names it as the manifest
 * names the application's process ("…:BoatpilotApp").
 */
@Implements(ActivityManager.class)
public class ShadowAppProcess extends ShadowActivityManager {
    private Context context;

    @Override
    @Implementation
    protected void __constructor__(Context context, Handler handler) {
        super.__constructor__(context, handler);
        // Stored for getRunningAppProcesses, which reads the application's process name from it.
        this.context = context;
    }

    @Override
    @Implementation
    protected List<RunningAppProcessInfo> getRunningAppProcesses() {
        List<RunningAppProcessInfo> processes = super.getRunningAppProcesses();
        for (RunningAppProcessInfo info : processes) {
            // Only the entry with this process's pid is renamed; every other entry keeps its name.
            if (info.pid == Process.myPid()) info.processName = context.getApplicationInfo().processName;
        }
        return processes;
    }
}
