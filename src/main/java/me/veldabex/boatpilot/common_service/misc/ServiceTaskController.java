package me.veldabex.boatpilot.common_service.misc;

import android.util.Log;

import me.veldabex.boatpilot.common_service.Data;

/**
 * Runs at most one task instance at a time and spaces launches, keeping the next start time in
 * preferences.
 */
public class ServiceTaskController {
    static final String TAG = "BoatpilotCommonService";

    public final Class<? extends ServiceTask> serviceTaskClass;
    private final long launchInterval;
    private final long launchAfterFailInterval;
    private final String KEY;

    private ServiceTask runningInstance = null;
    private long nextStartTime = 0;

    public ServiceTaskController(Class<? extends ServiceTask> serviceTaskClass, long launchInterval, long launchAfterFailInterval) {
        this.serviceTaskClass = serviceTaskClass;
        this.launchInterval = launchInterval;
        this.launchAfterFailInterval = launchAfterFailInterval;

        this.KEY = serviceTaskClass.getSimpleName()+".nextStartTime";
        // The saved start time keeps the schedule across restarts.
        this.nextStartTime = Data.getInstance().servicePreferences.getLong(KEY, 0);
    }

    public synchronized void startTask() {
        // if no instance is running and it's time to start
        if (runningInstance == null && System.currentTimeMillis() > nextStartTime) {
            try {
                Log.d(TAG, "Start task "+serviceTaskClass.getName());
                // create new instance and start it
                runningInstance = serviceTaskClass.newInstance();
                // sets completed callback
                runningInstance.setCallback(success -> serviceTaskCallbackCompleted(success));
                // start executing
                runningInstance.start();
            } catch (Exception e) {
                // remove the possibly new instance, since it wasn't started
                runningInstance = null;

                Log.d(TAG, "startTask()", e);
            }
        }
    }

    public void resetLastStartTime() {
        // The next startTask() call can then start the task at once.
        nextStartTime = 0;
        // reset time to start
        Data.getInstance().servicePreferences.edit().putLong(KEY, nextStartTime).apply();
    }

    public void interruptTask() {
        // A local copy guards against the callback clearing the field midway.
        ServiceTask instance = runningInstance;
        // if there is an instance
        if (instance != null) {
            // interrupt it
            try {
                instance.interrupt();
            } catch (Exception ignore) {}
        }
    }

    private void serviceTaskCallbackCompleted(boolean success) {
        Log.d(TAG, ""+serviceTaskClass.getName()+" completed ("+success+")");
        // lift the possible lock
        runningInstance = null;
        // update the next time to start
        nextStartTime = System.currentTimeMillis() + (success ? launchInterval : launchAfterFailInterval);
        // save time
        Data.getInstance().servicePreferences.edit().putLong(KEY, nextStartTime).apply();
    }
}
