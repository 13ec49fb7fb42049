/*
 * Each run asks the shared fused-location helper to check its location updates and passes that
 * call's boolean result to finish.
 */
package me.veldabex.boatpilot.common_service.tasks;

import me.veldabex.boatpilot.common_service.Data;
import me.veldabex.boatpilot.common_service.misc.BaseServiceTask;

public class EnableFusedLocationTask extends BaseServiceTask {

    public static final long LAUNCH_INTERVAL = 15_000;

    @Override
    public void execute() {
        finish(Data.getInstance().fusedLocation.checkLocationUpdates());
    }

}
