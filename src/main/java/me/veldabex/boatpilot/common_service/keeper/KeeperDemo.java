/*
 * Lists a fixed demo sensor set and the boatgod id that marks a configuration as the demo. When
 * restore() in the keeper configuration is called with BOATGOD_ID, every setting except the
 * anchor-drift one (pgn 1001) is flagged demoRestrict. Some entries repeat an ip so that one
 * device carries several settings.
 */
package me.veldabex.boatpilot.common_service.keeper;

import java.util.ArrayList;
import java.util.Arrays;

import me.veldabex.boatpilot.common_service.boatgod.SensorInfo;

public class KeeperDemo {
    /**
     * Compared by equals in KeeperConfiguration2.restore to decide whether demoRestrict is set on
     * each setting.
     */
    public static final String BOATGOD_ID = "demo_boatgod";
    /**
     * Mutable list, so callers can add or remove entries. Entries whose pgn is not in
     * PGN.KEEPER_SENSORS are skipped by restore().
     */
    public static final ArrayList<SensorInfo> SENSORS = new ArrayList<>(Arrays.asList(
            new SensorInfo(128267, "0.0.0.1", 0, "Depth", true),
            new SensorInfo(130306, "0.0.0.3", 0, "Wind", true),
            new SensorInfo(127508, "0.0.0.4", 0, "Battery", true),
            new SensorInfo(127501, "0.0.0.4", 0, "Battery", true),
            new SensorInfo(127502, "0.0.0.5", 0, "Black tank", true),
            new SensorInfo(127600, "0.0.0.5", 0, "Black tank", true),
            new SensorInfo(127600, "0.0.0.6", 0, "Leak", true),
            new SensorInfo(127501, "0.0.0.7", 0, "Temperature", true),
            new SensorInfo(127488, "0.0.0.8", 0, "Engine", true),
            new SensorInfo(127501, "0.0.0.8", 0, "Engine", true)
            ));
}
