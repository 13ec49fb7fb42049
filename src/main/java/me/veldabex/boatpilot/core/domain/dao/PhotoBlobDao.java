/*
 * Stores photo image bytes keyed by photo id and downloads them over HTTP when no local copy
 * exists. getBlob checks the local row first and falls back to getRemoteBlob only when the photo
 * has a path. The downloaded bytes are saved with createOrUpdate, so the next lookup for that
 * photo is served locally. Each row carries the photo's region id, which lets deleteRegion drop
 * all of a region's blobs in one statement.
 */
package me.veldabex.boatpilot.core.domain.dao;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.SQLException;

import javax.inject.Singleton;

import me.veldabex.boatpilot.core.domain.entity.Photo;
import me.veldabex.boatpilot.core.domain.entity.PhotoBlob;

import org.apache.commons.io.output.ByteArrayOutputStream;

@Singleton
public class PhotoBlobDao extends SyncableDao<PhotoBlob, String> {

    public PhotoBlobDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, PhotoBlob.class);
    }

    /**
     * Returns null for a photo without an id, or when the download fails, in which case the
     * IOException is logged. Database errors are rethrown unchecked.
     */
    public PhotoBlob getBlob(Photo photo) {
        try {
            if (photo.getId() == null)
                return null;

            PhotoBlob blob = queryForId(photo.getId());

            if (blob == null && photo.getPath() != null)
                blob = getRemoteBlob(photo);

            return blob;
        } catch(SQLException e) {
            throw new RuntimeException(e);
        } catch(IOException e) {
            Log.e(PhotoBlobDao.class.getCanonicalName(), e.toString());
            return null;
        }
    }

    /**
     * A null path is reported to Crashlytics with the photo id and yields null rather than an
     * exception.
     */
    public PhotoBlob getRemoteBlob(Photo photo) throws IOException {
        if (photo.getPath() == null) {
            FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException(photo.getId()));
            return null;
        }

        URL url = new URL(photo.getPath());
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try (InputStream stream = connection.getInputStream()) {
            // Read all the content into a byte array
            int n;
            // 1 << 19 is 524288 bytes per read chunk. The whole response body is still gathered in
            // memory before it is stored.
            byte[] buffer = new byte[1 << 19];
            while (-1 != (n = stream.read(buffer, 0, 1 << 19))) {
                output.write(buffer, 0, n);
            }
        } finally {
            // Runs even if reading fails, after try-with-resources has closed the stream.
            connection.disconnect();
        }

        PhotoBlob blob = new PhotoBlob(photo.getId(), output.toByteArray(), null, 0L, 0L, photo.getRegionId());
        this.createOrUpdate(blob);

        return blob;
    }

    public void deleteRegion(String regionId) throws SQLException {
        DeleteBuilder<PhotoBlob, String> deleteBuilder = this.deleteBuilder();
        deleteBuilder.where().eq("region_id", regionId);
        // Uses the prepared-statement delete, so matching rows are removed outright rather than
        // soft-deleted.
        super.delete(deleteBuilder.prepare());
    }
}
