/*
 * Executor that posts each command to a Handler bound to the main looper.
 */
package me.veldabex.boatpilot.core.domain.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Runs each command on the main thread.
 */
public class MainThreadExecutor implements Executor {
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable command) {
        // Returns at once, even on the main thread; the command runs on a later pass of the main
        // loop.
        handler.post(command);
    }
}
