/*
 * Implements every SensorEvents callback by writing one debug log line naming the callback and its
 * arguments, so the whole sensor event stream can be followed in logcat. Each method only formats
 * and logs, without keeping state or returning anything.
 */
package me.veldabex.boatpilot.common_service.misc.shared;

import android.util.Log;

public class LoggingSensorEvents implements SensorEvents {
    /**
     * An instance field rather than a static one; all output goes at debug level under the tag
     * "pgn", so filtering logcat by that tag shows only these lines.
     */
    private final String TAG = "pgn";

    @Override
    public void onBoatgodHeading(int msgId, float heading) {
        // In the value callbacks the message id is logged with the label "src".
        Log.d(TAG, "onBoatgodHeading(src = " + msgId + ", value = " + heading + ")");
    }

    @Override
    public void onBoatgodRpm(int msgId, int rpm) {
        Log.d(TAG, "onBoatgodRpm(src = " + msgId + ", value = " + rpm + ")");
    }

    @Override
    public void onBoatgodTank(int msgId, int level, int tank) {
        // The labels follow position, not parameter names: level is printed as "sensor" and tank
        // as "value", e.g. "onBoatgodTank(src = 3, sensor = 1, value = 80)".
        Log.d(TAG, "onBoatgodTank(src = " + msgId + ", sensor = " + level + ", value = " + tank + ")");
    }

    @Override
    public void onBoatgodBattery(int msgId, int id, float voltage, float ampere, float tempKelvin, int battery) {
        // id is printed as "instance" and battery as "sid"; tempKelvin is printed unconverted.
        Log.d(TAG, "onBoatgodBattery(src = " + msgId + ", instance = " + id + ", voltage = " + voltage + ", current = " + ampere + ", temperature = " + tempKelvin + ", sid = " + battery + ")");
    }

    @Override
    public void onBoatgodLeak(int msgId, int leak) {
        Log.d(TAG, "onBoatgodLeak(src = " + msgId + ", value = " + leak + ")");
    }

    @Override
    public void onBoatgodDepth(int msgId, float depth) {
        Log.d(TAG, "onBoatgodDepth(src = " + msgId + ", value = " + depth + ")");
    }

    @Override
    public void onBoatgodLocation(int msgId, double lat, double lon) {
        Log.d(TAG, "onBoatgodLocation(src = " + msgId + ", lat = " + lat + ", lon = " + lon + ")");
    }

    @Override
    public void onBoatgodCOG(int msgId, float cog) {
        Log.d(TAG, "onBoatgodCOG(src = " + msgId + ", cog = " + cog + ")");
    }

    @Override
    public void onBoatgodSOG(int msgId, float sog) {
        Log.d(TAG, "onBoatgodSOG(src = " + msgId + ", sog = " + sog + ")");
    }

    @Override
    public void onBoatgodSOW(int msgId, float sow) {
        // The parameter is named sow and logged as "sow".
        Log.d(TAG, "onBoatgodSOW(src = " + msgId + ", sow = " + sow + ")");
    }

    @Override
    public void onBoatgodWind(int msgId, float angle, float speed) {
        Log.d(TAG, "onBoatgodWind(src = " + msgId + ", angle = " + angle + ", speed = " + speed + ")");
    }

    @Override
    public void onBoatgodTemperature(int msgId, int temperature) {
        // The parameter named temperature is logged as "value".
        Log.d(TAG, "onBoatgodTemperature(src = " + msgId + ", value = " + temperature + ")");
    }

    @Override
    public void onBoatgodFlood(int msgId, int flood) {
        Log.d(TAG, "onBoatgodFlood(src = " + msgId + ", value = " + flood + ")");
    }

    @Override
    public void onBoatgodDoor(int msgId, int door) {
        Log.d(TAG, "onBoatgodDoor(src = " + msgId + ", value = " + door + ")");
    }


    @Override
    public void onBoatgodHeadingState(int item, String source, boolean state) {
        // State callbacks print item as "src", source as "ip" and state as "isOperate".
        Log.d(TAG, "onBoadgodHeadingState(src = " + item + ", ip = " + source + ", isOperate = " + state + ")");
    }

    @Override
    public void onBoatgodRpmState(int item, String source, boolean state) {
        Log.d(TAG, "onBoadgodRpmState(src = " + item + ", ip = " + source + ", isOperate = " + state + ")");
    }

    @Override
    public void onBoatgodTankState(int item, String source, boolean state) {
        Log.d(TAG, "onBoadgodTankState(src = " + item + ", ip = " + source + ", isOperate = " + state + ")");
    }

    @Override
    public void onBoatgodBatteryState(int item, String source, boolean state) {
        Log.d(TAG, "onBoadgodBatteryState(src = " + item + ", ip = " + source + ", isOperate = " + state + ")");
    }

    @Override
    public void onBoatgodLeakState(int item, String source, boolean state) {
        Log.d(TAG, "onBoadgodLeakState(src = " + item + ", ip = " + source + ", isOperate = " + state + ")");
    }

    @Override
    public void onBoatgodDepthState(int item, String source, boolean state) {
        Log.d(TAG, "onBoadgodDepthState(src = " + item + ", ip = " + source + ", isOperate = " + state + ")");
    }

    @Override
    public void onBoatgodLocationState(int item, String source, boolean state) {
        Log.d(TAG, "onBoadgodLocationState(src = " + item + ", ip = " + source + ", isOperate = " + state + ")");
    }

    @Override
    public void onBoatgodCOGSOGState(int item, String source, boolean state) {
        Log.d(TAG, "onBoadgodCOGSOGState(src = " + item + ", ip = " + source + ", isOperate = " + state + ")");
    }

    @Override
    public void onBoatgodSOWState(int item, String source, boolean state) {
        Log.d(TAG, "onBoadgodSOWState(src = " + item + ", ip = " + source + ", isOperate = " + state + ")");
    }

    @Override
    public void onBoatgodWindState(int item, String source, boolean state) {
        Log.d(TAG, "onBoadgodWindState(src = " + item + ", ip = " + source + ", isOperate = " + state + ")");
    }

    @Override
    public void onBoatgodTemperatureState(int item, String source, boolean state) {
        // Same format as the other state callbacks, with the method name spelled "onBoatgod".
        Log.d(TAG, "onBoatgodTemperatureState(src = " + item + ", ip = " + source + ", isOperate = " + state + ")");
    }

    @Override
    public void onBoatgodFloodState(int item, String source, boolean state) {
        Log.d(TAG, "onBoatgodFloodState(src = " + item + ", ip = " + source + ", isOperate = " + state + ")");
    }

    @Override
    public void onBoatgodDoorState(int item, String source, boolean state) {
        Log.d(TAG, "onBoatgodDoorState(src = " + item + ", ip = " + source + ", isOperate = " + state + ")");
    }


    @Override
    public void onDeviceHeading(int accuracy, float heading) {
        // The device callbacks log accuracy under the label "src".
        Log.d(TAG, "onDeviceHeading(src = " + accuracy + ", value = " + heading + ")");
    }

    @Override
    public void onDeviceLocation(int accuracy, double lat, double lon) {
        Log.d(TAG, "onDeviceLocation(src = " + accuracy + ", lat = " + lat + ", lon = " + lon + ")");
    }

    @Override
    public void onDeviceSpeed(int accuracy, float speed) {
        // Device speed is logged with the label "sog".
        Log.d(TAG, "onDeviceSpeed(src = " + accuracy + ", sog = " + speed + ")");
    }



    @Override
    public void onCombinedHeading(int accuracy, float value, DataSource source) {
        // The DataSource is printed through its enum name, e.g. "source = COMPASS", or "null" when
        // none is passed.
        Log.d(TAG, "onCombinedHeading(src = " + accuracy + ", value = " + value + ", source = " + source + ")");
    }

    @Override
    public void onCombinedLocation(int accuracy, double lat, double lon, DataSource source) {
        // Latitude and longitude are printed as full doubles, without rounding.
        Log.d(TAG, "onCombinedLocation(src = " + accuracy + ", lat = " + lat + ", lon = " + lon + ", source = " + source + ")");
    }

    @Override
    public void onCombinedSpeed(int accuracy, float speed, DataSource source) {
        // The combined speed is logged as "value", unlike the "sog" label of the device speed
        // line.
        Log.d(TAG, "onCombinedSpeed(src = " + accuracy + ", value = " + speed + ", source = " + source + ")");
    }
}
