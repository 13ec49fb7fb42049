/*
 * Binds each keeper alert kind to a notification id, a title string resource and a large-icon
 * drawable, all read through public final fields. Ids run consecutively from 23000 to 23010, one
 * per constant, so each kind can hold its own notification slot. FLOOD and DOOR give 0 in place of
 * a drawable.
 */
package me.veldabex.boatpilot.common_service.keeper.shared;

import me.veldabex.boatpilot.R;

public enum AlertType {
    AIS(23000, R.string.ais_notification_title, R.drawable.ic_alert_ais),
    ANCHOR_DRIFT(23001, R.string.anchor_notification_title, R.drawable.ic_alert_drift),
    BATTERY(23002, R.string.battery_notification_title, R.drawable.ic_alert_battery),
    DEPTH(23003, R.string.depth_notification_title, R.drawable.ic_alert_depth),
    LEAK(23004, R.string.leak_notification_title, R.drawable.ic_alert_leak),
    TANK(23005, R.string.black_tank_notification_title, R.drawable.ic_alert_black_tank),
    WIND(23006, R.string.wind_notification_title, R.drawable.ic_alert_wind_speed),
    ENGINE_RPM(23007, R.string.rpm_notification_title, R.drawable.ic_alert_engine),
    TEMPERATURE(23008, R.string.temperature_notification_title, R.drawable.ic_alert_temperature),
    FLOOD(23009, R.string.flood_notification_title,0),
    DOOR(23010, R.string.door_notification_title,0)
    ;

    /**
     * Distinct per constant, so posting a second alert of the same kind reuses that kind's id.
     */
    public final int notificationId;
    public final int notificationTitleResId;
    public final int largeIconRes;

    AlertType(int notificationId, int notificationTitleResId, int largeIconRes){
        this.notificationId = notificationId;
        this.notificationTitleResId=notificationTitleResId;
        this.largeIconRes=largeIconRes;
    }

}
