/*
 * Runs the queue of offline map regions: it holds the map list loaded from MapsRepository, turns
 * command bundles and connectivity events into status changes, and starts a new download or unzip
 * thread only when neither current task is alive. Each pass goes through update(), which first
 * checks the network and, when it is usable, handles regions marked for deletion, then starts an
 * unzip, then a download. Status changes are saved to the repository and sent out as
 * MAPS_DOWNLOAD_STATE events. The worker threads call back into stateChanged and stateFinished,
 * and stateFinished clears the finished task and calls update() again so the next waiting map
 * starts.
 */
package me.veldabex.boatpilot.common_service.maps;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.util.List;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.common_service.Data;
import me.veldabex.boatpilot.common_service.maps.shared.DownloadStatus;
import me.veldabex.boatpilot.common_service.maps.shared.MapsDownloadCommand;
import me.veldabex.boatpilot.common_service.misc.StaticNotification;
import me.veldabex.boatpilot.common_service.misc.shared.ServiceEvent;
import me.veldabex.boatpilot.common_service.tasks.SyncLandmarksTask;
import me.veldabex.boatpilot.core.domain.entity.MapEntity;
import me.veldabex.boatpilot.core.domain.entity.Notification;
import me.veldabex.boatpilot.core.helpers.MapsRepository;
import me.veldabex.boatpilot.core.helpers.Syslog;
import me.veldabex.boatpilot.core.helpers.Utils;

public class MapsDownload {
    private final String TAG = "BoatpilotCommonService";

    private final Data data;

    /**
     * Whether downloads may run over a mobile connection; read from service preferences with a
     * default of false, and written back when a DOWNLOAD_CONDITION command changes it.
     */
    private boolean downloadViaCellular;

    /**
     * Guards replacement of the map list in prepareData against the walk over it inside update().
     */
    private final Object mapsLock = new Object();
    private List<MapEntity> maps;

    /**
     * Task objects currently owned by this class; each is cleared in stateFinished when the
     * finishing map has the same id, and a new one is created only while isNoJobs() holds.
     */
    private DownloadTask currentDownload = null;
    private UnzipUpdateTask currentUnzip = null;

    /**
     * Map whose download ended on a network timeout while still marked DOWNLOADING;
     * startDownloadIfNeed picks it before any other candidate on the next start.
     */
    MapEntity mapEncounteredNetworkError = null;

    /**
     * Set when update() finds the network unusable; later update() calls return at once until
     * waitUnlockAndUpdate clears it after its delay and retries.
     */
    private boolean updateLocked = false;

    public MapsDownload(Data data) {
        this.data = data;

        this.downloadViaCellular = data.servicePreferences.getBoolean(Data.CFG_DOWNLOAD_VIA_CELLULAR, false);

        prepareData();

        final MapsDownload me = this;
        data.serviceController.addServiceEventListener(event -> me.onServiceEvent(event));
        // The first pass is submitted to the executor instead of run here, so construction returns
        // without doing network checks or starting tasks on the caller's thread.
        data.executor.submit(() -> me.update());
    }

    /**
     * The objects in this list are the ones whose status this class changes and saves, so a reload
     * swaps in fresh objects from the repository.
     */
    public void prepareData() {
        synchronized (this.mapsLock) {
            this.maps = MapsRepository.getInstance().getMaps();
        }
    }

    private void onServiceEvent(ServiceEvent event) {
        switch (event.eventType) {
            case CONNECTIVITY:
                this.update();
                break;
            default:
                break;
        }
    }

    public boolean isDownloadViaCellular() {
        return this.downloadViaCellular;
    }

    public void processCommand(Bundle bundle) {
        try {
            // A missing or wrong-typed command value throws here or at the switch and ends in the
            // catch block, which only logs.
            MapsDownloadCommand command = (MapsDownloadCommand) bundle.get("command");

            switch (command) {
                case START:
                case PAUSE:
                case DELETE:
                    // An unknown or absent map_id yields null, and the command is then ignored
                    // without calling update().
                    MapEntity map = getMap(bundle.getString("map_id"));

                    if (null != map) {
                        switch (command) {
                            case START:
                                if (map.status == MapEntity.Status.DOWNLOAD_ERROR
                                        || map.status == MapEntity.Status.PAUSE
                                        || map.status == MapEntity.Status.READY) {
                                    // Resuming starts the byte count from the partial temp file,
                                    // e.g. a 2048-byte file on disk gives downloadedSize 2048.
                                    map.downloadedSize = map.getTempMapFile().length();

                                    // If a download task object already exists the map waits as
                                    // SCHEDULED; otherwise it is marked DOWNLOADING and
                                    // startDownloadIfNeed picks it up in the update() below.
                                    if (null != this.currentDownload) {
                                        this.changeStatus(map, MapEntity.Status.SCHEDULED);
                                    } else {
                                        this.changeStatus(map, MapEntity.Status.DOWNLOADING);
                                    }
                                } else if (map.status == MapEntity.Status.SCHEDULED) {
                                    // START on a scheduled map takes it back out of the queue:
                                    // PAUSE when part of the file is on disk, READY when not.
                                    this.changeStatus(map, map.getTempMapFile().length() > 0 ? MapEntity.Status.PAUSE : MapEntity.Status.READY);
                                }
                                break;
                            case PAUSE:
                                MapEntity.Status newStatus = map.getTempMapFile().length() > 0 ? MapEntity.Status.PAUSE : MapEntity.Status.READY;

                                // The running download is asked to pause and reports its new
                                // status through its callbacks; any other map gets the status
                                // directly.
                                if (null != this.currentDownload && this.currentDownload.getMapId().equals(map.id)) {
                                    this.currentDownload.pause();
                                } else {
                                    this.changeStatus(map, newStatus);
                                }
                                break;
                            case DELETE:
                                // A running task is asked to stop and report back; otherwise the
                                // map is only marked DELETE and deletePending removes its data on
                                // the next network-ready update(). Maps in any other status are
                                // left as they are.
                                if (map.status == MapEntity.Status.DOWNLOADING) {
                                    if (null != this.currentDownload && this.currentDownload.getMapId().equals(map.id)) {
                                        this.currentDownload.delete();
                                    } else {
                                        this.changeStatus(map, MapEntity.Status.DELETE);
                                    }
                                } else if (map.status == MapEntity.Status.UNZIP) {
                                    if (null != this.currentUnzip && this.currentUnzip.getMapId().equals(map.id)) {
                                        this.currentUnzip.delete();
                                    } else {
                                        this.changeStatus(map, MapEntity.Status.DELETE);
                                    }
                                } else if (map.status == MapEntity.Status.PAUSE
                                        || map.status == MapEntity.Status.SCHEDULED
                                        || map.status == MapEntity.Status.DOWNLOADED) {
                                    this.changeStatus(map, MapEntity.Status.DELETE);
                                }
                                break;
                            default:
                                // Do nothing
                                break;
                        }

                        // Runs after every START, PAUSE or DELETE on a known map so queued work is
                        // started or removed right away.
                        this.update();
                    }
                    break;
                case DOWNLOAD_CONDITION:
                    boolean value = bundle.getBoolean("via_cellular", false);

                    // Only a real change is saved and triggers update(), which then applies the
                    // new cellular rule to the queue.
                    if (value != this.downloadViaCellular) {
                        this.downloadViaCellular = value;
                        data.servicePreferences.edit().putBoolean(Data.CFG_DOWNLOAD_VIA_CELLULAR, this.downloadViaCellular).apply();

                        this.update();
                    }
                    break;
                case STATE:
                    // A state query is answered with the cellular setting only.
                    this.data.serviceController.serviceEvent(ServiceEvent.Type.MAPS_DOWNLOAD_STATE, this.stateBundle());
                    break;
                default:
                    // Do nothing
                    break;
            }
        } catch (Exception e) {
            Log.e(this.TAG, "processCommand(" + bundle + ")", e);
            Syslog.e("MapsDownload.processCommand(" + bundle + ")"
                    + " downloadViaCellular = " + this.downloadViaCellular
                    + ", maps = " + this.maps
                    + ", currentDownload = " + this.currentDownload
                    + ", currentUnzip = " + this.currentUnzip
                    + ", mapEncounteredNetworkError = " + this.mapEncounteredNetworkError,
                    e);
        }
    }

    /**
     * Linear search by id; returns null when no map matches.
     */
    private MapEntity getMap(String mapId) {
        for (MapEntity item : this.maps) {
            if (item.id.equals(mapId)) {
                return item;
            }
        }

        return null;
    }

    private Bundle stateBundle() {
        Bundle bundle = new Bundle();

        bundle.putBoolean("via_cellular", this.isDownloadViaCellular());

        return bundle;
    }

    private Bundle downloadStatusBundle(DownloadStatus status) {
        Bundle bundle = this.stateBundle();

        bundle.putSerializable("status", status);

        return bundle;
    }

    private void changeStatus(MapEntity map, MapEntity.Status status) {
        map.status = status;

        this.stateChanged(map);
    }

    /**
     * Saves the map's current fields and broadcasts its id under "changed", adding "downloaded"
     * only when the status is DOWNLOADED so listeners can tell completion apart.
     */
    private void stateChanged(MapEntity map) {
        MapsRepository.getInstance().updateMap(map);

        Bundle stateChangedEventBundle = this.stateBundle();

        stateChangedEventBundle.putString("changed", map.id);
        if (map.status == MapEntity.Status.DOWNLOADED) {
            stateChangedEventBundle.putString("downloaded", map.id);
        }
        this.data.serviceController.serviceEvent(ServiceEvent.Type.MAPS_DOWNLOAD_STATE, stateChangedEventBundle);
    }

    /**
     * Runs on the executor: sleeps, unlocks and retries update(), which forms a polling loop (2 s
     * when cellular is blocked, 5 s without internet) until the network allows downloads.
     */
    private void waitUnlockAndUpdate(long timeoutMs) {
        try {
            Thread.sleep(timeoutMs);
            this.updateLocked = false;
            this.update();
        } catch (Exception e) {
            Syslog.e("MapsDownload.waitUnlockAndUpdate()"
                    + " updateLocked = " + this.updateLocked,
                    e);
        }
    }

    /**
     * Synchronized on the instance and, inside, on mapsLock, so update() passes started from
     * commands, events and retries run one after another.
     */
    private synchronized void update() {
        if (this.updateLocked) {
            return;
        }

        synchronized (this.mapsLock) {
            // The cellular check comes first: with downloads limited to non-mobile networks, a
            // running download is sent back to scheduled and the pass retries in 2 s.
            if (!this.downloadViaCellular && this.data.connectivityObserver.isMobileConnection) {
                Syslog.i("Download suppress"
                        + ": downloadViaCellular = " + this.downloadViaCellular
                        + ", isMobileConnection = " + this.data.connectivityObserver.isMobileConnection
                        + ", currentDownload = " + this.currentDownload);
                this.data.serviceController.serviceEvent(ServiceEvent.Type.MAPS_DOWNLOAD_STATE, this.downloadStatusBundle(DownloadStatus.CELLULAR_DISABLED));

                if (null != this.currentDownload) {
                    this.currentDownload.schedule();
                }

                this.updateLocked = true;
                this.data.executor.submit(() -> waitUnlockAndUpdate(2000));
            } else if (!this.data.connectivityObserver.anyInternetExists) {
                this.data.serviceController.serviceEvent(ServiceEvent.Type.MAPS_DOWNLOAD_STATE, this.downloadStatusBundle(DownloadStatus.NETWORK_ERRORS));

                this.updateLocked = true;
                this.data.executor.submit(() -> waitUnlockAndUpdate(5000));
            } else {
                // Deletions come first, then an unzip, then a download; since each start requires
                // isNoJobs(), a freshly started unzip thread keeps a download from starting in the
                // same pass.
                this.deletePending();
                this.startUnzipIfNeed();
                this.startDownloadIfNeed();
            }
        }
    }

    private void deletePending() {
        Log.d(this.TAG, "deletePending()");

        final MapsDownload me = this;

        try {
            if (!this.maps.isEmpty()) {
                for (final MapEntity item : this.maps) {
                    // Per-item catch so one failing map does not stop the rest of the loop.
                    try {
                        if (item.status == MapEntity.Status.DELETE) {
                            // Status goes to READY at once so later passes do not submit the same
                            // deletion again; database rows, the unpacked .map directory and the
                            // temp directory are removed on the executor, and a "deleted" event
                            // follows.
                            this.changeStatus(item, MapEntity.Status.READY);

                            this.data.executor.submit(() -> {
                                try {
                                    data.landmarksDBHelper.deleteRegion(item.id);
                                    data.mediaDbHelper.deleteRegion(item.id);

                                    Utils.deleteDirWithSubdirs(new File(data.configuration.getMapsDirectory(), item.id + ".map"));
                                    Utils.deleteDirWithSubdirs(item.getTempDirectory());

                                    me.data.serviceController.serviceEvent(ServiceEvent.Type.MAPS_DOWNLOAD_STATE, "deleted", item.id);
                                } catch (Exception e1) {
                                    Syslog.e("MapsDownload.deletePending()"
                                            + " data.executor.submit(..)"
                                            + " item = " + item
                                            , e1);
                                }
                            });
                        }
                    } catch (Exception e) {
                        Syslog.e("MapsDownload.deletePending()"
                                + " item = " + item
                                , e);
                    }
                }
            }
        } catch (Exception e) {
            Log.d(this.TAG, "deletePending()", e);
            Syslog.e("MapsDownload.deletePending()", e);
        }
    }

    /**
     * True when each task is null or reports that it is no longer alive.
     */
    private boolean isNoJobs() {
        return (null == this.currentUnzip || !this.currentUnzip.isAlive())
                && (null == this.currentDownload || !this.currentDownload.isAlive());
    }

    private void startUnzipIfNeed() {
        if (this.isNoJobs()) {
            try {
                MapEntity unzipMap = null;

                // Only the first map found in UNZIP is unpacked per pass.
                for (MapEntity map : maps) {
                    if (map.status == MapEntity.Status.UNZIP) {
                        unzipMap = map;
                        break;
                    }
                }

                if (null != unzipMap) {
                    final MapsDownload me = this;

                    // The UnzipUpdateTask constructor starts its thread; its callbacks route
                    // progress to stateChanged and completion to stateFinished.
                    this.currentUnzip = new UnzipUpdateTask(
                            unzipMap,
                            (MapEntity map) -> me.stateChanged(map),
                            (MapEntity map) -> me.stateFinished(map)
                    );

                    this.stateChanged(unzipMap);
                }
            } catch (Exception e) {
                Log.d(this.TAG, "startUnzipIfNeed()", e);
                Syslog.e("MapsDownload.startUnzipIfNeed()", e);
            }
        }
    }

    private void startDownloadIfNeed() {
        if (this.isNoJobs()) {
            try {
                // A remembered failed map is dropped if its status moved away from DOWNLOADING in
                // the meantime, e.g. after a pause or delete command.
                if (null != this.mapEncounteredNetworkError
                        && this.mapEncounteredNetworkError.status != MapEntity.Status.DOWNLOADING) {
                    this.mapEncounteredNetworkError = null;
                }

                MapEntity downloadMap = this.mapEncounteredNetworkError; // First from last network error

                if (null == this.mapEncounteredNetworkError) {
                    for (MapEntity map : maps) {
                        if (map.status == MapEntity.Status.DOWNLOADING || map.status == MapEntity.Status.SCHEDULED) {
                            File tempFile = map.getTempMapFile();

                            // The first DOWNLOADING or SCHEDULED map is the default, and a later
                            // one replaces it only if it has a non-empty temp file and a smaller
                            // rowUpdateTs; e.g. A (first, no file, ts 50) then B (partial, ts 30)
                            // picks B, while B at ts 60 leaves A.
                            if (null != downloadMap) { // Prefer a partially downloaded map updated earlier
                                if (tempFile.exists() && tempFile.length() > 0 && map.rowUpdateTs < downloadMap.rowUpdateTs) {
                                    downloadMap = map;
                                }
                            } else { // Select first map in list
                                downloadMap = map;
                                // Do not stop and let it select the best map
                            }
                        }
                    }
                } else {
                    // The remembered map is used once; a later timeout sets it again in
                    // stateFinished.
                    this.mapEncounteredNetworkError = null;
                }

                if (null != downloadMap) {
                    // The status is set before the task exists; stateChanged below saves and
                    // announces it.
                    downloadMap.status = MapEntity.Status.DOWNLOADING;

                    final MapsDownload me = this;

                    this.currentDownload = new DownloadTask(
                            downloadMap,
                            () -> me.onConnectedSuccess(),
                            (MapEntity map) -> me.stateChanged(map),
                            (MapEntity map) -> me.stateFinished(map)
                    );

                    this.stateChanged(downloadMap);
                }
            } catch (Exception e) {
                Log.d(this.TAG, "startDownloadIfNeed()", e);
                Syslog.e("MapsDownload.startDownloadIfNeed()", e);
            }
        }
    }

    private void onConnectedSuccess() {
        this.data.serviceController.serviceEvent(ServiceEvent.Type.MAPS_DOWNLOAD_STATE, this.downloadStatusBundle(DownloadStatus.CONNECTED));
    }

    /**
     * Called by a task when it ends: clears the matching current task, announces the final state,
     * posts a notice for DOWNLOADED or DOWNLOAD_ERROR, and calls update() to start the next job.
     */
    private void stateFinished(MapEntity map) {
        if (null != this.currentDownload && this.currentDownload.getMapId().equals(map.id)) {
            // A download that ended on a network timeout but is still DOWNLOADING is remembered,
            // so the next start resumes it before other maps.
            if (this.currentDownload.networkTimeout && map.status == MapEntity.Status.DOWNLOADING) {
                this.mapEncounteredNetworkError = map;
                this.data.serviceController.serviceEvent(ServiceEvent.Type.MAPS_DOWNLOAD_STATE, this.downloadStatusBundle(DownloadStatus.NETWORK_ERRORS));
            }

            this.currentDownload = null;
        }

        if (null != this.currentUnzip && this.currentUnzip.getMapId().equals(map.id)) {
            this.currentUnzip = null;
        }

        this.stateChanged(map);

        final Resources resources = data.context.getResources();

        String notificationText;
        String title;
        String url = "boatpilot://maps";

        switch (map.status) {
            case DOWNLOADED:
                title = map.processTags(resources.getString(R.string.region_downloaded_title));
                String contentText = map.processTags(resources.getString(R.string.region_downloaded_text));
                notificationText = map.processTags(resources.getString(R.string.region_downloaded_text_notification));
                data.notifications.post(System.currentTimeMillis(), Notification.Type.POSITIVE, title, contentText);
                data.staticNotification.publish(StaticNotification.Channel.EVENTS, data.staticNotification.nextFreeNotificationId(), title, notificationText, R.drawable.nav_menu_map, url);
                // A newly downloaded region also forces a landmarks sync.
                SyncLandmarksTask.forceLaunch();
                break;
            case DOWNLOAD_ERROR:
                title = map.processTags(resources.getString(R.string.region_download_error_title));
                contentText = map.processTags(resources.getString(R.string.region_download_error_text));
                notificationText = map.processTags(resources.getString(R.string.region_download_error_notification));
                data.notifications.post(System.currentTimeMillis(), Notification.Type.POSITIVE, title, contentText);
                data.staticNotification.publish(StaticNotification.Channel.EVENTS, data.staticNotification.nextFreeNotificationId(), title, notificationText, R.drawable.nav_menu_map, url);
                break;
            default:
                // Do nothing
                break;
        }

        this.update();
    }

}
