package me.veldabex.boatpilot.core.helpers;

import android.os.Handler;
import android.os.Looper;

/**
 * This class is made to delay the execution of a funtion. If you run again the function it cancels
 * the previous one in the que.
 */
public class DelayedExecute {
    private long             delay   = 100;

    /**
     * Bound to the looper of the creating thread; that thread must have a looper.
     */
    private final Handler    handler = new Handler(Looper.myLooper());


    // ********************************************************************************************
    // PUBLIC METHODS (SETTERS, GETTERS, INTERFACE)
    // ********************************************************************************************

    public long getDelay() {
        return delay;
    }


    public void setDelay(long delay) {
        this.delay = delay;
    }


    public void run(Runnable runnable) {
        // Removes every pending callback on this handler, not only this runnable, so only the
        // latest posted task survives.
        handler.removeCallbacksAndMessages(null);
        // A negative delay is clamped to zero, so the task is queued to run as soon as possible
        // rather than failing.
        handler.postDelayed(runnable, Math.max(0, delay));
    }


    public void cancel(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }
}
