/*
 * Every 5000 ms checks the service context's shouldStop flag and calls stopSelf() when it is set;
 * completion is reported either way.
 */
package me.veldabex.boatpilot.common_service.tasks;

import me.veldabex.boatpilot.common_service.Data;
import me.veldabex.boatpilot.common_service.misc.BaseServiceTask;

public class ShutdownServiceTask extends BaseServiceTask {
    
    public static final long LAUNCH_INTERVAL = 5000;
    
    @Override
    public void execute() {
        if (Data.getInstance().context.shouldStop)
            Data.getInstance().context.stopSelf();
        finish(true);
    }
}
