package me.veldabex.boatpilot.map.compass;

import android.location.Location;
import android.util.Log;

/**
 * Unlocks once accuracy has failed to improve on five consecutive fixes. After that, submit does
 * nothing.
 */
@Deprecated
public class AccuracyLocker {

    private static final int STABLE_ACCURACY_TIMES = 5;

    private boolean unlocked = false;
    private float lastAccuracy = Float.MAX_VALUE;
    private int timesToUnlock = STABLE_ACCURACY_TIMES;

    public void submit(Location location) {

        if (isUnlocked())
            return;

        // A better fix resets the countdown. A null location also resets it without unlocking.
        if (location != null)
            if (location.getAccuracy() < lastAccuracy) { // The sensor is getting better.
                lastAccuracy = location.getAccuracy();
                timesToUnlock = STABLE_ACCURACY_TIMES;
            } else if (--timesToUnlock <= 0) { // The accuracy is not increasing.
                Log.d("app", "AccuracyLocker.timesToUnlock = " + timesToUnlock);
                Log.d("app", "AccuracyLocker.unlocked = " + (unlocked = true));
            } else { // The accuracy is not better and we still have enough times before unlock.
                Log.d("app", "AccuracyLocker.timesToUnlock = " + timesToUnlock);
            }
        else
            timesToUnlock = STABLE_ACCURACY_TIMES;
    }

    public boolean isUnlocked() {
        return unlocked;
    }
}
