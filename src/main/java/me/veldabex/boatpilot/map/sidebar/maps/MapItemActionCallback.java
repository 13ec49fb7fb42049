package me.veldabex.boatpilot.map.sidebar.maps;

/**
 * Actions a map row can request, each naming the map by its id.
 */
public interface MapItemActionCallback {
    void onStartDownload(String mapId);

    void onPauseDownload(String mapId);

    void onMoveToCenter(String mapId);
}
