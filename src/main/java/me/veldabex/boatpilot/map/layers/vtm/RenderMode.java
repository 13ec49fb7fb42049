/*
 * Enumerates four rendering modes: the live map and three screenshot kinds.
 */
package me.veldabex.boatpilot.map.layers.vtm;

public enum RenderMode {
    MAP,
    MAP_SCREENSHOT,
    ROUTE_SCREENSHOT,
    TRACK_SCREENSHOT,
}
