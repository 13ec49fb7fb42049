/*
 * Every 1000 ms asks the keeper to send its configuration to the client through its deferred path,
 * then completes.
 */
package me.veldabex.boatpilot.common_service.tasks;

import me.veldabex.boatpilot.common_service.Data;
import me.veldabex.boatpilot.common_service.misc.BaseServiceTask;

public class SendKeeperConfigurationToClientTask extends BaseServiceTask {
    
    public static final long LAUNCH_INTERVAL = 1000;
    
    @Override
    public void execute() {
        Data.getInstance().keeper.deferredSendConfigurationToClient();
        finish(true);
    }
}
