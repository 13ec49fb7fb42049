/*
 * Broadcasts a value to every listener registered through AppLifecycleAware, running the callbacks
 * on the main thread.
 */
package me.veldabex.boatpilot.core.helpers;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import androidx.lifecycle.Lifecycle;

public class AppEvent<T> extends AppLifecycleAware<AppEvent.Subject<T>> {

    public boolean suppress = false;
    private Handler ui = new Handler(Looper.getMainLooper());

    public void fire(T data) {
        // While suppress is true, events are dropped outright, not queued for later.
        if (suppress)
            return;
        // The post means fire returns before any callback runs, and the listener list is read only
        // when the posted task runs.
        ui.post(() -> {
            for (Pair<Lifecycle, Subject<T>> cb : callbackList) {
                // Swallowing each listener's exception lets the remaining listeners still receive
                // the event.
                try {
                    cb.second.onFire(data);
                } catch (Exception ex) {
                }
            }
        });
    }

    public interface Subject<T> {
        void onFire(T data);
    }

}
