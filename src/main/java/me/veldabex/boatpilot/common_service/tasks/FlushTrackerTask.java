/*
 * Each run calls flushData on the shared tracker, then always reports success through
 * finish(true).
 */
package me.veldabex.boatpilot.common_service.tasks;

import me.veldabex.boatpilot.common_service.Data;
import me.veldabex.boatpilot.common_service.misc.BaseServiceTask;

public class FlushTrackerTask extends BaseServiceTask {

    public static final long LAUNCH_INTERVAL = 5_000;

    @Override
    public void execute() {
        Data.getInstance().tracker.flushData();
        finish(true);
    }

}
