/*
 * Listener that PgnDecoder calls with values it has decoded and range-checked. There is one method
 * per message kind, and each trailing comment gives the PGN key that triggers it. Sensor methods
 * take raw or scaled readings; state methods take a dotted four-part address and a 0/1 flag;
 * combined methods also carry the DataSource read from the message's last byte. A single message
 * can call both COG and SOG, or only one of them, depending on their separate range checks.
 */
package me.veldabex.boatpilot.common_service.misc.shared;

public interface SensorEvents {

    //  Device PGN
    void onDeviceHeading(int sourceId, float heading);  //  PGN -127250
    void onDeviceLocation(int sourceId, double latitude, double longitude); //  PGN -129025
    void onDeviceSpeed(int sourceId, float speed); //  PGN -129026

    //  Combined PGN
    void onCombinedHeading(int sourceId, float heading, DataSource source); //  PGN 1000
    void onCombinedLocation(int sourceId, double latitude, double longitude, DataSource source); //  PGN 1001
    void onCombinedSpeed(int sourceId, float speed, DataSource source); //  PGN 1002

    //  Boatgod PGN
    void onBoatgodHeadingState(int sourceId, String address, boolean active); //  PGN 256
    void onBoatgodHeading(int sourceId, float heading); //  PGN 127250
    void onBoatgodRpmState(int sourceId, String address, boolean active); //  PGN 512
    void onBoatgodRpm(int sourceId, int rpm); //  PGN 127488
    void onBoatgodTankState(int sourceId, String address, boolean active); //  PGN 768
    /**
     * The decoder passes the unscaled signed level first and the signed byte instance second.
     */
    void onBoatgodTank(int sourceId, int level, int instance); //  PGN 127502
    void onBoatgodBatteryState(int sourceId, String address, boolean active); //  PGN 1024
    /**
     * Voltage and temperature arrive in units of 0.01 and current in units of 0.1, all signed and
     * unchecked.
     */
    void onBoatgodBattery(int sourceId, int instance, float voltage, float current, float temperature, int status); //  PGN 127508
    void onBoatgodLeakState(int sourceId, String address, boolean active); //  PGN 1280
    void onBoatgodLeak(int sourceId, int leak); //  PGN 127600
    void onBoatgodDepthState(int sourceId, String address, boolean active); //  PGN 1536
    /**
     * Depth is in hundredths converted to metres-style units and kept only between 0 and below
     * 11000.
     */
    void onBoatgodDepth(int sourceId, float depth); //  PGN 128267
    void onBoatgodLocationState(int sourceId, String address, boolean active); //  PGN 1792
    void onBoatgodLocation(int sourceId, double latitude, double longitude); //  PGN 129025
    void onBoatgodCOGSOGState(int sourceId, String address, boolean active); //  PGN 2048
    void onBoatgodCOG(int sourceId, float cog); //  PGN 129026
    void onBoatgodSOG(int sourceId, float sog); //  PGN 129026
    void onBoatgodSOWState(int sourceId, String address, boolean active); //  PGN 2304
    void onBoatgodSOW(int sourceId, float sow); //  PGN 128259
    void onBoatgodWindState(int sourceId, String address, boolean active); //  PGN 2560
    /**
     * The angle is in degrees, 0 to 360, and comes before the speed, which is in hundredths.
     */
    void onBoatgodWind(int sourceId, float angle, float speed); //  PGN 130306
    void onBoatgodTemperatureState(int sourceId, String address, boolean active); //  PGN 2816
    void onBoatgodTemperature(int sourceId, int temperature); //  PGN 127501
    void onBoatgodFloodState(int sourceId, String address, boolean active); //  PGN 3072
    void onBoatgodFlood(int sourceId, int flood); //  PGN 150000
    void onBoatgodDoorState(int sourceId, String address, boolean active); //  PGN 3328
    void onBoatgodDoor(int sourceId, int door); //  PGN 127503

}
