/*
 * Unpacks a downloaded region archive on its own thread: region.map goes to the maps directory as
 * <id>.map, the landmarks and media databases are extracted to the temp directory and merged into
 * the live databases, and a search index is then built for the region. Progress is written to
 * map.downloadedSize as a percentage and reported through onStateChanged at most once per 500 ms.
 * At the end the temp directory is removed and onFinish receives the map with its final status.
 */
package me.veldabex.boatpilot.common_service.maps;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import me.veldabex.boatpilot.Configuration;
import me.veldabex.boatpilot.common_service.Data;
import me.veldabex.boatpilot.core.domain.LandmarksDBHelper;
import me.veldabex.boatpilot.core.domain.MediaDbHelper;
import me.veldabex.boatpilot.core.domain.MergeDatabasesException;
import me.veldabex.boatpilot.core.domain.SearchIndexer;
import me.veldabex.boatpilot.core.domain.entity.MapEntity;
import me.veldabex.boatpilot.core.helpers.ParameterizedResponse;
import me.veldabex.boatpilot.core.helpers.Syslog;
import me.veldabex.boatpilot.core.helpers.Utils;

class UnzipUpdateTask extends Thread {
    private static final String MAP_FILE_NAME = "region.map";
    private static final String LANDMARKS_DB_FILE_NAME = "landmarks.sqlite";
    private static final String MEDIA_DB_FILE_NAME = "media.sqlite";
    /**
     * Progress scale: each archive entry counts 100 units, each database entry 100 more for its
     * merge, and the search index the last 100; region.map plus both databases gives 100 + 200 +
     * 200 + 100 = 600.
     */
    private static final int ALL_PARTS_VOLUME = 600;
    private final MediaDbHelper mediaDbHelper = Data.getInstance().mediaDbHelper;
    private final LandmarksDBHelper landmarksDBHelper = Data.getInstance().landmarksDBHelper;
    private final Configuration configuration = Data.getInstance().configuration;
    private final MapEntity map;
    private final File zipFile;
    private final ParameterizedResponse<MapEntity> onStateChanged;
    private final ParameterizedResponse<MapEntity> onFinish;

    private final long STATE_UPDATE_INTERVAL = 500;
    /**
     * Units completed so far on the ALL_PARTS_VOLUME scale.
     */
    private int part;
    private long lastStateChangedCallTs = 0;
    /**
     * Set by delete() from another thread and checked only after each archive entry, so the
     * current entry is finished first.
     */
    private boolean needDelete = false;

    public UnzipUpdateTask(MapEntity map,
                           ParameterizedResponse<MapEntity> onStateChanged,
                           ParameterizedResponse<MapEntity> onFinish
    ) {
        this.map = map;
        this.onStateChanged = onStateChanged;
        this.onFinish = onFinish;

        // The archive is the map's temp file, the same file MapsDownload measures for partial
        // downloads.
        this.zipFile = this.map.getTempMapFile();

        // The thread starts from the constructor, so the task is running as soon as it is built.
        this.start();
    }

    /**
     * Integer percentage of the scale, e.g. part 250 gives 250 * 100 / 600 = 41.
     */
    private int percent(int i) {
        return i * 100 / ALL_PARTS_VOLUME;
    }

    private void callStateChanged() {
        long now = System.currentTimeMillis();

        // Calls within 500 ms of the last report are dropped; the first one passes because the
        // timestamp starts at 0.
        if ((now - this.lastStateChangedCallTs) > this.STATE_UPDATE_INTERVAL) {
            this.lastStateChangedCallTs = now;

            this.onStateChanged.onComplete(this.map);
        }
    }

    @Override
    public final void run() {
        try {
            // After a short wait the archive is processed only if the map is still UNZIP;
            // otherwise it goes straight to cleanup and onFinish with the status unchanged.
            Thread.sleep(100);

            if (this.map.status == MapEntity.Status.UNZIP) {
                if (this.zipFile.exists()) {
                    this.part = 0;

                    ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(this.zipFile)));

                    ZipEntry ze;

                    while ((ze = zin.getNextEntry()) != null) {
                        if (ze.isDirectory()) continue;

                        if (MAP_FILE_NAME.equals(ze.getName())) {
                            File mapFile = new File(this.configuration.getMapsDirectory(), this.map.id + ".map");
                            mapFile.delete();

                            this.saveFileFromZip(zin, ze, mapFile, (progress) -> {
                                // Within an entry progress runs 0 to 100, so after one finished
                                // entry (part 100) a half-written map file shows percent(150) =
                                // 25.
                                this.map.downloadedSize = this.percent(this.part + progress);
                                this.callStateChanged();
                            });
                        } else if (LANDMARKS_DB_FILE_NAME.equals(ze.getName())) {
                            File tempLandmarksDbFile = new File(this.map.getTempDirectory(), LANDMARKS_DB_FILE_NAME);
                            tempLandmarksDbFile.delete();

                            this.saveFileFromZip(zin, ze, tempLandmarksDbFile, (progress) -> {
                                this.map.downloadedSize = this.percent(this.part + progress);
                                this.callStateChanged();
                            });

                            // Extraction counts 100 here; the shared step after the branches adds
                            // another 100 once the merge has finished.
                            this.part += 100;
                            this.map.downloadedSize = this.percent(this.part);
                            this.callStateChanged();

                            // If the merge throws, the catch below marks the map DOWNLOAD_ERROR.
                            this.landmarksDBHelper.mergeWithOtherDb(tempLandmarksDbFile, "");
                        } else if (MEDIA_DB_FILE_NAME.equals(ze.getName())) {
                            File tempMediaDbFile = new File(this.map.getTempDirectory(), MEDIA_DB_FILE_NAME);
                            tempMediaDbFile.delete();

                            this.saveFileFromZip(zin, ze, tempMediaDbFile, (progress) -> {
                                this.map.downloadedSize = this.percent(this.part + progress);
                                this.callStateChanged();
                            });

                            this.part += 100;
                            this.map.downloadedSize = this.percent(this.part);
                            this.callStateChanged();

                            this.mediaDbHelper.mergeWithOtherDb(tempMediaDbFile, "");
                        }

                        // Every entry, known or not, adds 100 units.
                        this.part += 100;
                        this.map.downloadedSize = this.percent(this.part);
                        this.callStateChanged();

                        // A delete request stops after the current entry; the map then becomes
                        // DELETE and indexing is skipped.
                        if (this.needDelete) {
                            break;
                        }
                    }

                    zin.close();

                    if (this.needDelete) {
                        this.map.status = MapEntity.Status.DELETE;
                    } else {
                        // Indexing fills the last 100 units, e.g. with part 500 and i equal to max
                        // the value reaches percent(600) = 100.
                        SearchIndexer.getInstance()
                                .makeIndexForRegion(this.map.id, (i, max) -> {
                                    this.map.downloadedSize = this.percent(this.part + i * 100 / max);
                                    this.callStateChanged();
                                });
                        this.map.status = MapEntity.Status.DOWNLOADED;
                    }

                    // This report is throttled like the others; the final status also reaches the
                    // listener through onFinish.
                    this.callStateChanged();
                } else {
                    // A missing archive is handled as a failure by the catch below.
                    throw new Exception();
                }
            }
        } catch (InterruptedException e) {
            // Interruption only logs; the map keeps whatever status it had.
            Log.e("BoatpilotCommonService", "UnzipUpdateTask.run", e);
            Syslog.i("UnzipUpdateTask.run: map = " + this.map, e);
        } catch (final MergeDatabasesException | Exception e) {
            Log.e("BoatpilotCommonService", "MergeDatabasesException | Exception", e);
            Syslog.e("MergeDatabasesException | Exception: map = " + this.map, e);

            this.map.status = MapEntity.Status.DOWNLOAD_ERROR;
            this.callStateChanged();
        }

        // Runs after success, failure or interruption alike, which also discards the extracted
        // database files.
        Utils.deleteDirWithSubdirs(this.map.getTempDirectory());

        this.onFinish.onComplete(this.map);
    }

    /**
     * Copies the current zip entry to tempFile and reports whole percents of the entry's declared
     * size only when the value changes, e.g. 8192 of 65536 bytes reports 12.
     */
    private void saveFileFromZip(ZipInputStream zin, ZipEntry zipEntry, File tempFile, final ParameterizedResponse<Integer> onProgress) throws IOException {
        final long fullSize = zipEntry.getSize();
        final FileOutputStream out = new FileOutputStream(tempFile);
        int progress = -1;

        try {
            byte[] buffer = new byte[16384];
            int len;
            long bytesReaded = 0;
            int newProgress;

            while ((len = zin.read(buffer)) != -1) {
                if (len > 0) {
                    out.write(buffer, 0, len);
                    bytesReaded += len;

                    newProgress = (int) (bytesReaded * 100 / fullSize);

                    if (progress != newProgress) {
                        progress = newProgress;
                        onProgress.onComplete(progress);
                    }
                }
            }

            out.close();
        } catch (Exception e1) {
            // The stream is closed before rethrowing so a failed copy does not leave the file
            // open.
            out.close();

            throw e1;
        }
    }

    public String getMapId() {
        return this.map.id;
    }

    /**
     * Only requests the stop; run() acts on it after the current entry and reports DELETE through
     * onFinish.
     */
    public void delete() {
        this.needDelete = true;
    }
}
