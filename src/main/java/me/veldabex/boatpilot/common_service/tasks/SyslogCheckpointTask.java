/*
 * Writes a fixed info line to Syslog each time it runs and always finishes with true.
 */
package me.veldabex.boatpilot.common_service.tasks;

import me.veldabex.boatpilot.common_service.misc.BaseServiceTask;
import me.veldabex.boatpilot.core.helpers.Syslog;

public class SyslogCheckpointTask extends BaseServiceTask {
  public static final long LAUNCH_INTERVAL = 60_000;

  @Override
  public void execute() {
    Syslog.i("Service up check");
    finish(true);
  }
}
