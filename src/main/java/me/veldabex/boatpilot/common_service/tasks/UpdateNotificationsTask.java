/*
 * Refreshes the service notification held by the shared Data instance. Any exception from the
 * refresh is ignored, so the task always finishes with true.
 */
package me.veldabex.boatpilot.common_service.tasks;

import me.veldabex.boatpilot.common_service.Data;
import me.veldabex.boatpilot.common_service.misc.BaseServiceTask;

public class UpdateNotificationsTask extends BaseServiceTask {
  public static final long LAUNCH_INTERVAL = 1000;

  @Override
  public void execute() {
    try {
      Data.getInstance().serviceNotification.update();
    } catch (Exception ignored) {
    }
    finish(true);
  }
}
