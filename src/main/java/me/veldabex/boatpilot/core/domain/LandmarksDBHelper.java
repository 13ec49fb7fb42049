/*
 * Opens an SQLCipher-encrypted landmarks database through OrmLite, hands out DAOs for landmarks,
 * photos, comments, shared properties and bookmarks, and copies rows in from a second database
 * file. Most DAOs are created lazily and cached in fields under the object's monitor. The landmark
 * DAO's cache is cleared after a merge so that later reads see the merged rows. Schema upgrades
 * add columns per version step, and region deletion and merging both span the landmark, comment
 * and photo tables.
 */
package me.veldabex.boatpilot.core.domain;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;
import com.j256.ormlite.table.TableUtils;
import com.j256.ormlitecipher.android.apptools.OrmLiteSqliteOpenHelper;

import java.io.File;
import java.sql.SQLException;
import java.sql.Savepoint;

import me.veldabex.boatpilot.core.domain.dao.BookmarksDao;
import me.veldabex.boatpilot.core.domain.dao.CommentsDao;
import me.veldabex.boatpilot.core.domain.dao.CommonPropsDao;
import me.veldabex.boatpilot.core.domain.dao.LandmarkDao;
import me.veldabex.boatpilot.core.domain.dao.PhotoDao;
import me.veldabex.boatpilot.core.domain.entity.Bookmark;
import me.veldabex.boatpilot.core.domain.entity.Comment;
import me.veldabex.boatpilot.core.domain.entity.CommonProp;
import me.veldabex.boatpilot.core.domain.entity.Landmark;
import me.veldabex.boatpilot.core.domain.entity.Photo;
import me.veldabex.boatpilot.core.domain.entity.TermToLandmark;
import me.veldabex.boatpilot.core.domain.entity.Trigger;
import me.veldabex.boatpilot.di.ProvisionException;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Encrypted landmarks database helper. Provides the DAOs for landmarks, photos, comments and related data.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class LandmarksDBHelper extends OrmLiteSqliteOpenHelper {

    // Schema version given to the open helper; opening a file stored with a lower version runs
    // onUpgrade.
    public static int VERSION = 5;
    // Both attach forms give the second file the alias remotedb, which the merge statements read
    // from; the encrypted form also supplies that file's key.
    private static final String ATTACH_UNENCRYPTED_STATEMENT = "attach database '%s' as remotedb";
    private static final String ATTACH_ENCRYPTED_STATEMENT = "attach database '%s' as remotedb key '%s'";
    private static final String DETACH_STATEMENT = "detach database remotedb";
    // "insert or ignore" keeps the existing local row when a remote row collides on a unique or
    // primary key, and "select *" relies on both tables having the same columns in the same order.
    private static final String MERGE_LANDMARKS_STATEMENT = "insert or ignore into landmarks select * from remotedb.landmarks";
    private static final String MERGE_COMMENTS_STATEMENT = "insert or ignore into comments select * from remotedb.comments";
    private static final String MERGE_PHOTOS_STATEMENT = "insert or ignore into photos select * from remotedb.photos";

    // Cached DAOs, filled on first request by the synchronized getters; null means the DAO has not
    // been created yet.
    private LandmarkDao landmarkDao = null;
    private PhotoDao photoDao = null;
    private CommonPropsDao commonPropsDao = null;
    private CommentsDao commentsDao = null;

    public LandmarksDBHelper(Context context, File dbFile, String dbPassword) {
        // The password is passed to the SQLCipher helper so it can open the encrypted file.
        super(context, dbFile.getAbsolutePath(), null, VERSION, dbPassword);
        // Logs the file size in bytes, not the path.
        Log.d("app", "LandmarksDBHelper dbFile = " + dbFile.length());
    }

    // Does nothing, so only the tables that onUpgrade and some getters create on demand are made
    // here; the rest must already be in the file.
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {}

    /**
     * Adds the columns introduced in later schema versions to an existing database.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        Log.d("ormlite", "LandmarksDBHelper.onUpgrade(..., ..., oldVersion = " + oldVersion + ", newVersion = " + newVersion + ")");
        // Each block runs on its own for any older version, so a version-1 file gets both columns.
        // Failures are only logged, for example an ALTER on a column that already exists, and the
        // upgrade still completes.
        if (oldVersion < 2) {
            try {
                TableUtils.createTableIfNotExists(connectionSource, TermToLandmark.class);
                database.execSQL("ALTER TABLE terms_to_landmarks ADD COLUMN visible_order INTEGER NOT NULL DEFAULT 0;");
                Log.d("ormlite", "`visible_order` field added to `terms_to_landmarks` table.");
            } catch (Exception exception) {
                Log.d("ormlite", "Unable to add `visible_order` field to `terms_to_landmarks` table.", exception);
            }
        }

        if (oldVersion < 4) {
            try {
                TableUtils.createTableIfNotExists(connectionSource, Trigger.class);
                database.execSQL("ALTER TABLE triggers ADD COLUMN landmark_type TEXT NOT NULL DEFAULT '';");
                Log.d("ormlite", "`landmark_type` field added to `triggers` table.");
            } catch (Exception exception) {
                Log.d("ormlite", "Unable to add `landmark_type` field to `triggers` table.", exception);
            }
        }
    }

    /**
     * Returns the DAO for the Landmark class. It will create it or just give the cached value.
     */
    public synchronized LandmarkDao getLandmarkDao() {
        // The null check and creation both run under the lock, so concurrent callers get the same
        // cached DAO. A SQLException becomes an unchecked ProvisionException.
        try {
            if (landmarkDao == null)
                landmarkDao = getDao(Landmark.class);
            return landmarkDao;
        } catch (SQLException e) {
            throw new ProvisionException("Cannot create DAO", e);
        }
    }

    public synchronized PhotoDao getPhotoDao() {
        try {
            if (photoDao == null)
                photoDao = getDao(Photo.class);
            return photoDao;
        } catch (SQLException e) {
            throw new ProvisionException("Cannot create DAO", e);
        }
    }

    public  synchronized CommonPropsDao getCommonPropsDao() {
        try {
            if (commonPropsDao == null) {
                // Unlike the landmark, photo and comment getters, this one creates the table if it
                // is missing, and does so only on the first call.
                TableUtils.createTableIfNotExists(getConnectionSource(), CommonProp.class);
                commonPropsDao = getDao(CommonProp.class);
            }
            return commonPropsDao;
        } catch (SQLException e) {
            throw new ProvisionException("Cannot create DAO", e);
        }
    }

    // Neither synchronized nor cached: every call re-runs createTableIfNotExists and requests the
    // DAO again.
    public BookmarksDao getBookmarksDao() {
        try {
            TableUtils.createTableIfNotExists(getConnectionSource(), Bookmark.class);
            return getDao(Bookmark.class);
        } catch (SQLException e) {
            throw new ProvisionException("Cannot create DAO", e);
        }
    }

    public synchronized CommentsDao getCommentsDao() {
        try {
            if (commentsDao == null)
                commentsDao = getDao(Comment.class);
            return commentsDao;
        } catch (SQLException e) {
            throw new ProvisionException("Cannot create DAO", e);
        }
    }

    // Deletes the region from landmarks, then comments, then photos, each through its own DAO call
    // with no shared transaction here. An exception in one step skips the steps after it.
    public void deleteRegion(String regionCode) throws SQLException {
        getLandmarkDao().deleteRegion(regionCode);
        getCommentsDao().deleteRegion(regionCode);
        getPhotoDao().deleteRegion(regionCode);
    }

    // Attaches the other file, copies comments, photos and landmarks under one savepoint, then
    // detaches and releases the connection whatever the outcome. A null password attaches the file
    // without a key. Any failure, including in attach, is rethrown wrapped in
    // MergeDatabasesException.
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
                databaseConnection.executeStatement(MERGE_COMMENTS_STATEMENT, DatabaseConnection.DEFAULT_RESULT_FLAGS);
                databaseConnection.executeStatement(MERGE_PHOTOS_STATEMENT, DatabaseConnection.DEFAULT_RESULT_FLAGS);
                databaseConnection.executeStatement(MERGE_LANDMARKS_STATEMENT, DatabaseConnection.DEFAULT_RESULT_FLAGS);
                // All three copies commit together. A SQLException in any of them rolls all three
                // back and is rethrown, to be wrapped by the outer catch.
                databaseConnection.commit(savepoint);
            } catch (SQLException e) {
                if (savepoint != null) {
                    databaseConnection.rollback(savepoint);
                }
                throw e;
            } finally {
                try {
                    // Detach errors are ignored so that the connection is still released.
                    databaseConnection.executeStatement(DETACH_STATEMENT, DatabaseConnection.DEFAULT_RESULT_FLAGS);
                } catch (Throwable ignored) {

                }
                connectionSource.releaseConnection(databaseConnection);
            }
            // Runs only after a successful merge. Only the landmark DAO's cache is cleared; the
            // comment and photo DAOs are left as they are.
            invalidateCachesIfNeeded();
        } catch (Throwable e) {
            throw new MergeDatabasesException(e);
        }
    }

    private synchronized void invalidateCachesIfNeeded() {
        if (this.landmarkDao != null) {
            this.landmarkDao.clearCache();
        }
    }

    // Combines the thread name with a monotonic nanosecond clock, so repeated or concurrent merges
    // get distinct savepoint names.
    private static String generateSavePointName() {
        return "mergesavepoint" + Thread.currentThread().getName() + SystemClock.elapsedRealtimeNanos();
    }
}
