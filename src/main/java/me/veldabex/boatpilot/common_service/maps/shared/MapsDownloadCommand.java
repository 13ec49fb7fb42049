/*
 * Map download command kinds: state, start, pause, delete, download condition.
 */
package me.veldabex.boatpilot.common_service.maps.shared;

public enum MapsDownloadCommand {
    STATE,
    START,
    PAUSE,
    DELETE,
    DOWNLOAD_CONDITION
}
