/*
 * Integer codes identifying sensor messages: codes received from sensors, per-sensor state codes,
 * codes for values computed locally, the list of sensors watched by the keeper, and a mapping from
 * state codes back to sensor codes.
 */
package me.veldabex.boatpilot.common_service.misc.shared;

import java.util.Arrays;
import java.util.List;

public class PGN {
    /**
     * Also the result of stateToSensor for any state code it does not map.
     */
    public static final int NONE                    = 0;


    // PGN numbers received from the sensors
    public static final int BOATGOD_HEADING         = 127250;
    public static final int BOATGOD_RPM             = 127488;
    public static final int BOATGOD_TANK            = 127502;
    public static final int BOATGOD_BATTERY         = 127508;
    public static final int BOATGOD_LEAK            = 127600;
    public static final int BOATGOD_DEPTH           = 128267;
    public static final int BOATGOD_LOCATION        = 129025;
    public static final int BOATGOD_COGSOG          = 129026;
    public static final int BOATGOD_SOW             = 128259;
    public static final int BOATGOD_WIND            = 130306;
    public static final int BOATGOD_TEMPERATURE     = 127501;
    public static final int BOATGOD_FLOOD           = 150000;
    public static final int BOATGOD_DOOR            = 127503;


    // Keep-alive and sensor state codes
    public static final int BOATGOD_KEEP_ALIVE      = 126993;
    /**
     * State codes step by 0x0100, in the same order as the value codes listed above.
     */
    public static final int BOATGOD_STATE_HEADING   = 0x0100;
    public static final int BOATGOD_STATE_RPM       = 0x0200;
    public static final int BOATGOD_STATE_TANK      = 0x0300;
    public static final int BOATGOD_STATE_BATTERY   = 0x0400;
    public static final int BOATGOD_STATE_LEAK      = 0x0500;
    public static final int BOATGOD_STATE_DEPTH     = 0x0600;
    public static final int BOATGOD_STATE_LOCATION  = 0x0700;
    public static final int BOATGOD_STATE_COGSOG    = 0x0800;
    public static final int BOATGOD_STATE_SOW       = 0x0900;
    public static final int BOATGOD_STATE_WIND      = 0x0A00;
    public static final int BOATGOD_STATE_TEMPERATURE = 0x0B00;
    public static final int BOATGOD_STATE_FLOOD     = 0x0C00;
    public static final int BOATGOD_STATE_DOOR      = 0x0D00;


    // Calculated on Boatpilot , so did not receive them from sensors
    public static final int COMBINED_HEADING        = 1000;
    public static final int COMBINED_LOCATION       = 1001;
    public static final int COMBINED_SPEED          = 1002;
    public static final int DEVICE_HEADING          = -127250;
    public static final int DEVICE_LOCATION         = -129025;
    public static final int DEVICE_SPEED            = -129026;


    /**
     * Built with Arrays.asList, so the list has a fixed size and add or remove throws
     * UnsupportedOperationException. It holds COMBINED_LOCATION in place of the raw location code,
     * and leaves out heading, COG/SOG and SOW.
     */
    public static final List<Integer> KEEPER_SENSORS = Arrays.asList(
            COMBINED_LOCATION,
            BOATGOD_RPM,
            BOATGOD_TANK,
            BOATGOD_BATTERY,
            BOATGOD_LEAK,
            BOATGOD_DEPTH,
            BOATGOD_WIND,
            BOATGOD_TEMPERATURE,
            BOATGOD_FLOOD,
            BOATGOD_DOOR);

    /**
     * Negative, so it cannot collide with a non-negative source number.
     */
    public static final int SRC_NONE                = -1;

    /**
     * Maps a state code to its sensor code, e.g. 0x0400 gives 127508. BOATGOD_STATE_LOCATION and
     * any other unlisted value give NONE (0).
     */
    public static final int stateToSensor(final int state) {
        switch (state) {
            case BOATGOD_STATE_HEADING:     return BOATGOD_HEADING;
            case BOATGOD_STATE_RPM:         return BOATGOD_RPM;
            case BOATGOD_STATE_TANK:        return BOATGOD_TANK;
            case BOATGOD_STATE_BATTERY:     return BOATGOD_BATTERY;
            case BOATGOD_STATE_LEAK:        return BOATGOD_LEAK;
            case BOATGOD_STATE_DEPTH:       return BOATGOD_DEPTH;
            case BOATGOD_STATE_COGSOG:      return BOATGOD_COGSOG;
            case BOATGOD_STATE_SOW:         return BOATGOD_SOW;
            case BOATGOD_STATE_WIND:        return BOATGOD_WIND;
            case BOATGOD_STATE_TEMPERATURE: return BOATGOD_TEMPERATURE;
            case BOATGOD_STATE_FLOOD:       return BOATGOD_FLOOD;
            case BOATGOD_STATE_DOOR:        return BOATGOD_DOOR;
            default:                        return NONE;
        }
    }
}
