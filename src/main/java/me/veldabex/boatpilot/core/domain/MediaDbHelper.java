/*
 * Opens an unencrypted database of photo blobs, reading table configuration from a raw resource,
 * and merges blobs from another database file into it. The photo blob DAO is created on first
 * request and then cached in a field. The nested provider lets injection obtain that DAO through a
 * MediaDbHelper provider. onCreate and onUpgrade do nothing, so nothing here creates the
 * photoblobs table.
 */
package me.veldabex.boatpilot.core.domain;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;

import java.io.File;
import java.sql.SQLException;
import java.sql.Savepoint;

import javax.inject.Inject;
import javax.inject.Provider;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.core.domain.dao.PhotoBlobDao;
import me.veldabex.boatpilot.core.domain.entity.PhotoBlob;

public class MediaDbHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Keeps the local row when a remote row collides on a key, and needs both tables to share
     * column order.
     */
    private static final String MERGE_PHOTOBLOBS_STATEMENT = "insert or ignore into photoblobs select * from remotedb.photoblobs";
    private static final String DETACH_STATEMENT = "detach database remotedb";
    private static final String ATTACH_UNENCRYPTED_STATEMENT = "attach database '%s' as remotedb";
    private static final String ATTACH_ENCRYPTED_STATEMENT = "attach database '%s' as remotedb key '%s'";
    public static int VERSION = 1;

    /**
     * Cached after the first getPhotoblobDao call; null until then.
     */
    private PhotoBlobDao dao = null;

    public MediaDbHelper(Context context, File dbFile) {
        super(context, dbFile.getAbsolutePath(), null, VERSION, R.raw.ormlite_config);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {

    }

    public PhotoBlobDao getPhotoblobDao() {
        try {
            if (dao == null)
                dao = getDao(PhotoBlob.class);
            return dao;
        } catch (SQLException e) {
            // A SQLException is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    public void deleteRegion(String region) throws SQLException {
        getPhotoblobDao().deleteRegion(region);
    }

    @SuppressWarnings("Duplicates")
    public void mergeWithOtherDb(File remoteDbFile, String remoteDbPassword) throws MergeDatabasesException {
        ConnectionSource connectionSource = getConnectionSource();
        try {
            DatabaseConnection databaseConnection = connectionSource.getReadWriteConnection();
            String attachStatement;
            if (remoteDbPassword == null) {
                attachStatement = String.format(ATTACH_UNENCRYPTED_STATEMENT, remoteDbFile.getPath());
            } else {
                attachStatement = String.format(ATTACH_ENCRYPTED_STATEMENT, remoteDbFile.getPath(), remoteDbPassword);
            }
            databaseConnection.executeStatement(attachStatement, DatabaseConnection.DEFAULT_RESULT_FLAGS);
            Savepoint savepoint = null;
            try {
                savepoint = databaseConnection.setSavePoint(generateSavePointName());
                databaseConnection.executeStatement(MERGE_PHOTOBLOBS_STATEMENT, DatabaseConnection.DEFAULT_RESULT_FLAGS);
                databaseConnection.commit(savepoint);
            } catch (SQLException e) {
                if (savepoint != null) {
                    databaseConnection.rollback(savepoint);
                }
                throw e;
            } finally {
                try {
                    databaseConnection.executeStatement(DETACH_STATEMENT, DatabaseConnection.DEFAULT_RESULT_FLAGS);
                } catch (Throwable ignored) {

                }
                connectionSource.releaseConnection(databaseConnection);
            }
        } catch (Throwable e) {
            throw new MergeDatabasesException(e);
        }
    }

    /**
     * Combines the thread name with a nanosecond clock so that each merge gets a distinct
     * savepoint name.
     */
    private static String generateSavePointName() {
        return "mergesavepoint" + Thread.currentThread().getName() + SystemClock.elapsedRealtimeNanos();
    }

    /**
     * Each get() resolves a helper from the wrapped provider and returns that helper's DAO.
     * Whether the helper, and so its cached DAO, is shared depends on how that provider is bound.
     */
    public static class PhotoBlobDaoProvider implements Provider<PhotoBlobDao> {
        private final Provider<MediaDbHelper> provider;

        @Inject
        public PhotoBlobDaoProvider(Provider<MediaDbHelper> provider) {
            this.provider = provider;
        }

        @Override
        public PhotoBlobDao get() {
            return provider.get().getPhotoblobDao();
        }
    }
}
