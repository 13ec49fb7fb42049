/*
 * Lets only one task run at a time: run marks the object busy and executes the runnable inline or
 * on a new thread, returning false without running it if already busy. Only done clears the flag,
 * so the task or caller must call it once finished.
 */
package me.veldabex.boatpilot.core.helpers;

import java.util.concurrent.atomic.AtomicBoolean;

public class Busy {
    private final AtomicBoolean busy = new AtomicBoolean(false);

    public final boolean run(final Runnable runnable) {
        return run(false, runnable);
    }

    public final boolean newThread(final Runnable runnable) {
        return run(true, runnable);
    }

    public final boolean run(boolean newThread, final Runnable runnable) {
        if (busy.get())
            return false;
        busy.set(true);
        // The flag stays set after the runnable returns or throws; until done is called, every
        // later run returns false.
        if (newThread) {
            Thread thread = new Thread(runnable);
            thread.start();
        } else
            runnable.run();
        return true;
    }

    public final void done() {
        busy.set(false);
    }
}
