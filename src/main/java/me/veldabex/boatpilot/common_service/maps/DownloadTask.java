/*
 * Downloads a map archive on its own thread, which starts as soon as the task is built, and
 * resumes a partial file when it can. The run first asks the server for the full size with a HEAD
 * request. It then sends a GET that uses a stored ETag and the partial file's length to request
 * only the missing bytes. Bytes are written into the map's temp file while progress goes to
 * onStateChanged. Pause, schedule and delete requests from other threads set flags that the copy
 * loop checks after each read. The final status goes through onStateChanged, and onFinish runs
 * last.
 */
package me.veldabex.boatpilot.common_service.maps;

import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import me.veldabex.boatpilot.common_service.Data;
import me.veldabex.boatpilot.core.domain.entity.MapEntity;
import me.veldabex.boatpilot.core.helpers.ParameterizedResponse;
import me.veldabex.boatpilot.core.helpers.Syslog;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Wrapper class to hold the background task to download and update map archives
 *
 */

class DownloadTask extends Thread {
    private final String TAG = "BoatpilotCommonService";
    private final String ETAG = "ETag";

    private final MapEntity map;
    private final File zipFile;
    private final Runnable onConnectedSuccess;
    private final ParameterizedResponse<MapEntity> onStateChanged;
    private final ParameterizedResponse<MapEntity> onFinish;

    private final long STATE_UPDATE_INTERVAL = 1000;

    /**
     * Holds the ETag of each map's last response under the key "ETag" plus the map id, so a later
     * task can check that its partial file still matches the server copy.
     */
    private final SharedPreferences preferences = Data.getInstance().servicePreferences;

    /**
     * Set by pause, schedule and delete from other threads; the copy loop ends after the current
     * read once any of them is true.
     */
    private boolean needSchedule = false, needPause = false, needDelete = false;
    /**
     * Set when the GET or the stream copy throws an IOException.
     */
    public boolean networkTimeout = false;


    public DownloadTask(MapEntity map, Runnable onConnectedSuccess
            , ParameterizedResponse<MapEntity> onStateChanged
            , ParameterizedResponse<MapEntity> onFinish) {
        this.map = map;
        this.onConnectedSuccess = onConnectedSuccess;
        this.onStateChanged = onStateChanged;
        this.onFinish = onFinish;
        zipFile = map.getTempMapFile();
        // The thread starts here, after every final field is assigned, so run sees them all set.
        start();
    }


    @Override
    public String toString() {
        return "DownloadTask { map = " + map + ", zipFile = " + zipFile + ", needSchedule = " + needSchedule + ", needPause = " + needPause + ", needDelete = " + needDelete + ", networkTimeout = " + networkTimeout + " }";
    }

    @Override
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public final void run() {
        try {
            // An interrupt during this delay skips the download and goes straight to onFinish.
            Thread.sleep(100);
            OkHttpClient client = new OkHttpClient();

            // Maps in any other status do no work and only reach onFinish.
            if (map.status == MapEntity.Status.DOWNLOADING) {
                Request.Builder builder = new Request.Builder().head().url(map.url);
                try {
                    Response response = client.newCall(builder.build()).execute();
                    if (response.isSuccessful()) {
                        // Falls back to the current map.size when the server sends no length. A
                        // failed HEAD request is only logged, and the download still goes ahead.
                        String serverSize = response.header("content-length", "" + map.size);
                        map.size = Long.parseLong(serverSize);
                        // Push info about full map size to client UI
                        onStateChanged.onComplete(map);
                        Log.d(TAG, "Content size: " + serverSize);
                    }
                } catch (Exception e) {
                    Syslog.e("DownloadTask.run", e);
                }

                long downloaded = zipFile.length();
                String etag = preferences.getString(ETAG + map.id, null);

                Request.Builder reqBuilder = new Request.Builder().url(map.url);
                // Resuming needs both a partial file and its ETag; with 1,048,576 bytes on disk
                // the header is "bytes=1048576-". If-Range makes the server send the whole file
                // with 200 instead of 206 when the ETag no longer matches.
                if (downloaded > 0 && etag != null) {
                    reqBuilder.addHeader("If-Range", etag);
                    reqBuilder.addHeader("Range", String.format(Locale.US, "bytes=%d-", downloaded));
                } else {
                    // Without a stored ETag the partial bytes cannot be checked, so they are
                    // dropped and the download starts over.
                    zipFile.delete();
                    downloaded = 0;
                }
                try {
                    Response response = client.newCall(reqBuilder.build()).execute();
                    if (response.isSuccessful()) {
                        onConnectedSuccess.run();
                        // Any success code other than 206 means the body is the whole file, so the
                        // byte count restarts from zero.
                        if (response.code() != 206) {
                            downloaded = 0;
                        }

                        etag = response.header(ETAG);
                        preferences.edit().putString(ETAG + map.id, etag).apply();

                        StreamSpeedCounter speedCounter = new StreamSpeedCounter();
                        InputStream is = response.body().byteStream();
                        // The file is opened in append mode only for a 206 partial response. A full
                        // 200 response overwrites the old partial bytes.
                        FileOutputStream fos = new FileOutputStream(zipFile, downloaded > 0);
                        byte[] buffer = new byte[16 * 1024];
                        long lastUpdateTime = 0;
                        int readSinceLastReport = 0;

                        do {
                            int r = is.read(buffer);
                            if (r == -1) {
                                break;
                            }
                            if (r > 0) {
                                fos.write(buffer, 0, r);
                                readSinceLastReport += r;

                                downloaded += r;
                                long millis = System.currentTimeMillis();
                                // Progress is reported at most about once per second. It is
                                // reported at once when a pause or schedule is pending, so the UI
                                // gets the latest size before the loop exits.
                                if (millis - lastUpdateTime > STATE_UPDATE_INTERVAL || needPause || needSchedule) {
                                    map.downloadSpeed = speedCounter.submit(readSinceLastReport);
                                    readSinceLastReport = 0;
                                    map.downloadedSize = downloaded;
                                    onStateChanged.onComplete(map);
                                    lastUpdateTime = millis;
                                }
                            }
                        } while (!needDelete && !needPause && !needSchedule);
                        fos.close();

                        if (needDelete) {
                            map.status = MapEntity.Status.DELETE;
                        } else {
                            map.downloadedSize = downloaded;
                            // Delete wins over pause, and pause over schedule. Reaching the end of
                            // the stream leads to UNZIP with downloadedSize cleared, while pause
                            // and schedule keep the size for resuming.
                            map.status = needPause ? MapEntity.Status.PAUSE
                                    : needSchedule ? MapEntity.Status.SCHEDULED
                                    : MapEntity.Status.UNZIP;
                            if (!needPause && !needSchedule) {
                                map.downloadedSize = 0;
                            }
                        }
                        onStateChanged.onComplete(map);
                    } else {
                        int code = response.code();
                        // 416 means the requested range starts at or past the end of the file.
                        // This is taken as the download already being complete, so the map moves
                        // straight to UNZIP.
                        if (code == 416) {
                            map.status = MapEntity.Status.UNZIP;
                            map.downloadedSize = 0;
                            onStateChanged.onComplete(map);
                        } else {
                            Log.d(TAG, "code = " + code);
                            Log.d(TAG, "message = " + response.message());
                        }
                    }
                    response.close();
                } catch (IOException e) {
                    networkTimeout = true;
                    // These checks run in order, so when several flags are set, pause wins, then
                    // schedule, then delete, which is the reverse of the normal path.
                    if (needDelete) {
                        map.status = MapEntity.Status.DELETE;
                    }
                    if (needSchedule) {
                        map.status = MapEntity.Status.SCHEDULED;
                    }
                    if (needPause) {
                        map.status = MapEntity.Status.PAUSE;
                    }
                    onStateChanged.onComplete(map);
                    Log.d(TAG, "Download error: " + map.name, e);
                    Syslog.e("Download error: map = " + map, e);
                    Thread.sleep(1000);
                }
            }
        } catch (InterruptedException e) {
            Syslog.i("DownloadTask.run of " + this + " interrupted");
        }

        // Reached after a normal end, a handled network error or an interruption.
        onFinish.onComplete(map);
    }

    public String getMapId() {
        return map.id;
    }

    public void schedule() {
        needSchedule = true;
    }

    public void pause() {
        needPause = true;
    }

    public void delete() {
        needDelete = true;
    }

}
