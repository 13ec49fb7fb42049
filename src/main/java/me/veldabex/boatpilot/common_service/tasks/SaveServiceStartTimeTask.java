/*
 * Stores the current wall-clock time under Data.CFG_LAST_SERVICE_RUN in service preferences once
 * per minute, then completes.
 */
package me.veldabex.boatpilot.common_service.tasks;

import me.veldabex.boatpilot.common_service.Data;
import me.veldabex.boatpilot.common_service.misc.BaseServiceTask;

public class SaveServiceStartTimeTask extends BaseServiceTask {

    public static final long LAUNCH_INTERVAL = 60000;

    @Override
    public void execute() {
        Data.getInstance().servicePreferences.edit().putLong(Data.CFG_LAST_SERVICE_RUN, System.currentTimeMillis()).apply();
        finish(true);
    }
}
