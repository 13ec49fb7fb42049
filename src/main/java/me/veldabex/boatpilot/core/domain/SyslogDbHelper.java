/*
 * Opens the system log database through the SQLCipher variant of ORMLite's helper, at the file
 * path supplied by Configuration. When the database is first created, onCreate makes the LogEntry
 * table and then writes one sample message at each Syslog level, with the debug one carrying a
 * caught exception. onUpgrade does nothing, so raising DB_VERSION changes no schema.
 */
package me.veldabex.boatpilot.core.domain;

import android.content.Context;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.j256.ormlitecipher.android.apptools.OrmLiteSqliteOpenHelper;

import me.veldabex.boatpilot.Configuration;
import me.veldabex.boatpilot.core.domain.entity.LogEntry;
import me.veldabex.boatpilot.core.helpers.Syslog;

import net.sqlcipher.database.SQLiteDatabase;

public class SyslogDbHelper extends OrmLiteSqliteOpenHelper {
    /**
     * Version 1 is passed to the helper; with an empty onUpgrade, raising it leaves existing
     * tables as they are.
     */
    private static final int DB_VERSION = 1;

    public SyslogDbHelper(Context context, Configuration configuration) {
        super(context, configuration.getSyslogDatabaseFile().getAbsolutePath(), null, DB_VERSION, null);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, LogEntry.class);
            // These messages are written only when the database file is first created, after the
            // table exists.
            Syslog.v("Test verbose message");
            try {
                throw new Exception("Test exception message");
            } catch (Exception e) {
                Syslog.d("Test debug message", e);
                Syslog.i("Test info message");
                Syslog.w("Test warn message");
                Syslog.e("Test error message");
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Left empty, so an upgraded database keeps its existing LogEntry table unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {

    }
}
