/*
 * Four sensor states in declaration order; the constants carry no data.
 */
package me.veldabex.boatpilot.common_service.misc.shared;

public enum SensorStatus {
    NO_DATA,
    ONLINE,
    OFFLINE_SHORT,
    OFFLINE
}
