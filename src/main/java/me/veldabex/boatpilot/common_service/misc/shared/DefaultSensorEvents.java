/*
 * A no-op SensorEvents implementation whose every callback has an empty body, so a subclass
 * overrides only the events it cares about. The callbacks fall into four groups: per-message
 * sensor values keyed by msgId, per-item state changes carrying a source string and a boolean, the
 * device's own readings with an accuracy, and combined values tagged with the DataSource they came
 * from.
 */
package me.veldabex.boatpilot.common_service.misc.shared;

public class DefaultSensorEvents implements SensorEvents {
    /**
     * Value callbacks take the message id first, then the reading.
     */
    @Override
    public void onBoatgodHeading(int msgId, float heading) {}

    @Override
    public void onBoatgodRpm(int msgId, int rpm) {}

    @Override
    public void onBoatgodTank(int msgId, int level, int tank) {}

    @Override
    public void onBoatgodBattery(int msgId, int id, float voltage, float ampere, float tempKelvin, int battery) {}

    @Override
    public void onBoatgodLeak(int msgId, int leak) {}

    @Override
    public void onBoatgodDepth(int msgId, float depth) {}

    @Override
    public void onBoatgodLocation(int msgId, double lat, double lon) {}

    @Override
    public void onBoatgodCOG(int msgId, float cog) {}

    @Override
    public void onBoatgodSOG(int msgId, float sog) {}

    @Override
    public void onBoatgodSOW(int msgId, float sog) {}

    @Override
    public void onBoatgodWind(int msgId, float angle, float speed) {}

    @Override
    public void onBoatgodTemperature(int msgId, int sid) {}

    @Override
    public void onBoatgodFlood(int msgId, int flood) {}

    @Override
    public void onBoatgodDoor(int msgId, int door) {}



    /**
     * State callbacks take an item number, a source string and a boolean state.
     */
    @Override
    public void onBoatgodHeadingState(int item, String source, boolean state) {}

    @Override
    public void onBoatgodRpmState(int item, String source, boolean state) {}

    @Override
    public void onBoatgodTankState(int item, String source, boolean state) {}

    @Override
    public void onBoatgodBatteryState(int item, String source, boolean state) {}

    @Override
    public void onBoatgodLeakState(int item, String source, boolean state) {}

    @Override
    public void onBoatgodDepthState(int item, String source, boolean state) {}

    @Override
    public void onBoatgodLocationState(int item, String source, boolean state) {}

    @Override
    public void onBoatgodCOGSOGState(int item, String source, boolean state) {}

    @Override
    public void onBoatgodSOWState(int item, String source, boolean state) {}

    @Override
    public void onBoatgodWindState(int item, String source, boolean state) {}

    @Override
    public void onBoatgodTemperatureState(int item, String source, boolean state) {}

    @Override
    public void onBoatgodFloodState(int item, String source, boolean state) {}

    @Override
    public void onBoatgodDoorState(int item, String source, boolean state) {}



    /**
     * Device callbacks take an accuracy value first, then the reading.
     */
    @Override
    public void onDeviceHeading(int accuracy, float heading) {}

    @Override
    public void onDeviceLocation(int accuracy, double lat, double lon) {}

    @Override
    public void onDeviceSpeed(int accuracy, float spped) {}



    /**
     * Combined callbacks add the DataSource of the value they deliver.
     */
    @Override
    public void onCombinedHeading(int accuracy, float value, DataSource source) {}

    @Override
    public void onCombinedLocation(int accuracy, double lat, double lon, DataSource source) {}

    @Override
    public void onCombinedSpeed(int accuracy, float speed, DataSource source) {}
}
