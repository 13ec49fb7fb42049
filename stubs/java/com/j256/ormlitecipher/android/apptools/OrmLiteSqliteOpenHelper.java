package com.j256.ormlitecipher.android.apptools;

import android.content.Context;

import com.j256.ormlite.support.ConnectionSource;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Stands in for the SQLCipher variant of ormlite-android's OrmLiteSqliteOpenHelper (not published):
 * it is ormlite-android 4.48's helper on Android's own SQLite, so the database is not encrypted on
 * this host; the password is accepted and not used.
 */
public abstract class OrmLiteSqliteOpenHelper extends com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper {

    public OrmLiteSqliteOpenHelper(Context context, String databaseName,
            android.database.sqlite.SQLiteDatabase.CursorFactory factory, int databaseVersion, String password) {
        super(context, databaseName, factory, databaseVersion);
    }

    public abstract void onCreate(SQLiteDatabase database, ConnectionSource connectionSource);

    public abstract void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion);

    @Override
    public final void onCreate(android.database.sqlite.SQLiteDatabase database, ConnectionSource connectionSource) {
        // Subclasses get Android's database wrapped anew on each call, where the SQLCipher helper
        // passes them an encrypted SQLCipher database.
        onCreate(new SQLiteDatabase(database), connectionSource);
    }

    @Override
    public final void onUpgrade(android.database.sqlite.SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        onUpgrade(new SQLiteDatabase(database), connectionSource, oldVersion, newVersion);
    }
}
