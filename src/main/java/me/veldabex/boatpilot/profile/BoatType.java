/*
 * Three boat kinds; UNKNOWN is declared first, so its ordinal is zero.
 */
package me.veldabex.boatpilot.profile;

public enum BoatType {
    UNKNOWN,
    POWER_BOAT,
    SAIL_BOAT
}
