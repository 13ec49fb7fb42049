/*
 * Works out where the app keeps its files on the device. Every path is a fixed child name under
 * getAppRoot(), which prefers the app's external files directory and falls back to internal
 * storage. The methods only build File objects and never create directories or files, so callers
 * must create them before use.
 */
package me.veldabex.boatpilot;

import android.app.Application;
import android.content.Context;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class Configuration {
    final private Context context;

    @Inject
    public Configuration(Application context) {
        this.context = context;
    }

    public File getAppRoot() {
        File path = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is unavailable; then, for
        // example, "maps" resolves under getFilesDir() instead.
        return (path == null) ? context.getFilesDir() : path;
    }

    public File getTempMapsDirectory() { return new File(getAppRoot(), "tempmaps"); }

    public File getMapsDirectory() {
        return new File(getAppRoot(), "maps");
    }

    public File getLandmarksDatabaseFile() {
        return new File(getAppRoot(), "landmarksv3.sqlite");
    }

    public File getMediaDatabaseFile() {
        return  new File(getAppRoot(), "mediav3.sqlite");
    }

    public File trackLogsDir() { return new File(getAppRoot(), "tracklogs"); }

    public File getSyslogDatabaseFile() {
        return new File(getAppRoot(), "syslog.sqlite");
    }

    public File getNotificationsDatabaseFile() { return new File(getAppRoot(), "notifications.sqlite"); }

    public File getTracksDatabaseFile() { return new File(getAppRoot(), "tracks.sqlite"); }

    public File getReportsDirectory() { return new File(getAppRoot(), "reports"); }

    public File AppDbLocation() { return new File(getAppRoot(), "application.sqlite"); }
}
