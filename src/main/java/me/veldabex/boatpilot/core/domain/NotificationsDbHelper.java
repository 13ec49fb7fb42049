/*
 * Opens the notifications database at the configured file through the SQLCipher OrmLite helper
 * with a null password. It creates the Notification table when the database is first created. It
 * stays at version 1 with no upgrade steps.
 */
package me.veldabex.boatpilot.core.domain;

import android.content.Context;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.j256.ormlitecipher.android.apptools.OrmLiteSqliteOpenHelper;

import me.veldabex.boatpilot.Configuration;
import me.veldabex.boatpilot.core.domain.entity.Notification;

import net.sqlcipher.database.SQLiteDatabase;

public class NotificationsDbHelper extends OrmLiteSqliteOpenHelper {

    private static final int DB_VERSION = 1;

    public NotificationsDbHelper(Context context, Configuration configuration) {
        super(context, configuration.getNotificationsDatabaseFile().getAbsolutePath(), null, DB_VERSION, null);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // Creation errors are swallowed, so a failure here only surfaces later when the table is
        // used.
        try {
            TableUtils.createTableIfNotExists(connectionSource, Notification.class);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {

    }
}
