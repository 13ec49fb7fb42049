/*
 * Three map download connectivity states: connected, cellular disabled, network errors.
 */
package me.veldabex.boatpilot.common_service.maps.shared;

public enum DownloadStatus {
    CONNECTED,
    CELLULAR_DISABLED,
    NETWORK_ERRORS
}
