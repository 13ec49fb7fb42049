package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Stands in for Firebase Crashlytics (not served): recorded exceptions are written to the log.
 */
public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        // Nothing is kept or sent, unlike Crashlytics, which stores the exception as a non-fatal
        // report for upload.
        Log.w("FirebaseCrashlytics", "Recorded exception", throwable);
    }
}
