/*
 * Measures elapsed milliseconds since a start mark using SystemClock.elapsedRealtime, which keeps
 * counting through deep sleep and ignores changes to the wall clock.
 */
package me.veldabex.boatpilot.core.helpers;

import android.os.SystemClock;

public final class TimeCounter {

    private static final long NO_TIME = Long.MIN_VALUE;

    /**
     * volatile, so a start time set on one thread is seen by another thread that reads the
     * duration.
     */
    private volatile long mStartTimeMs;

    public void initStartTime() {
        mStartTimeMs = SystemClock.elapsedRealtime();
    }

    public long durationMs() {

        final long curTimeMs = SystemClock.elapsedRealtime();
        // Read once into a local, so the check and the subtraction use the same value.
        final long startTimeMs = mStartTimeMs;

        if (startTimeMs == NO_TIME)
            throw new IllegalStateException("You must call initStartTime first");

        return curTimeMs - startTimeMs;
    }

    public void duration(DurationListener notifier) {

        notifier.onDurationCalculated(this.durationMs());
    }

    public static TimeCounter start() {

        TimeCounter ret = new TimeCounter();
        ret.initStartTime();
        return ret;
    }

    public interface DurationListener {

        void onDurationCalculated(long duration);
    }
}
