/*
 * Queries and maintains Photo rows by landmark and by region. Lookups by landmark return only rows
 * whose isDeleted value is below 1. Photos added before they belong to a landmark are kept under a
 * fixed landmark id. appendLandmarkIdToNewPhotos later moves them to a real landmark, and
 * deleteNewPhotos removes them.
 */
package me.veldabex.boatpilot.core.domain.dao;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import me.veldabex.boatpilot.core.domain.entity.Landmark;
import me.veldabex.boatpilot.core.domain.entity.Photo;

public class PhotoDao extends SyncableDao<Photo, String> {

    public PhotoDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Photo.class);
    }

    public List<Photo> getPhotoForLandmark(Landmark landmark) {
        String landmarkId = landmark.getId();
        return getPhotoForLandmark(landmarkId);
    }


    /**
     * SQL failures produce an empty list instead of an exception.
     */
    public List<Photo> getPhotoForLandmark(String landmarkId) {
        try {
            String normalizedId = landmarkId;
            // An id with no hyphen is regrouped 8-4-4-4-12 when it contains a run of 32 word
            // characters. For example, "0123456789abcdef0123456789abcdef" becomes
            // "01234567-89ab-cdef-0123-456789abcdef". An id without such a run is left unchanged,
            // because replaceAll finds no match.
            if (!normalizedId.contains("-")) {
                normalizedId = landmarkId.replaceAll(
                        "(\\w{8})(\\w{4})(\\w{4})(\\w{4})(\\w{12})",
                        "$1-$2-$3-$4-$5"
                );
            }

            QueryBuilder<Photo, String> queryBuilder = queryBuilder();

            // Results come back with the lowest revision first.
            queryBuilder.orderBy("revision", true);
            Where<Photo, String> where = queryBuilder.where();
            where.and(
                    where.eq("landmark_id", normalizedId),
                    where.raw("isDeleted < 1")
            );

            return where.query();
        } catch(SQLException e) {
            return Collections.emptyList();
        }
    }

    /**
     * Unlike getPhotoForLandmark, this method does not normalize the id, and SQL errors reach the
     * caller.
     */
    public long countPhotosForLandmark(String landmarkId) throws SQLException {
        QueryBuilder<Photo, String> queryBuilder = queryBuilder();

        Where<Photo, String> where = queryBuilder.where();
        where.and(
                where.eq("landmark_id", landmarkId),
                where.raw("isDeleted < 1")
        );

        return where.countOf();
    }

    public void deleteRegion(String regionId) throws SQLException {
        DeleteBuilder<Photo, String> deleteBuilder = this.deleteBuilder();
        deleteBuilder.where().eq("region_id", regionId);
        // The prepared-statement delete removes the rows outright, bypassing SyncableDao's soft
        // delete of single entities.
        super.delete(deleteBuilder.prepare());
    }

    // Binds photos stored under the placeholder landmark id to the given landmark.
    public void appendLandmarkIdToNewPhotos(String landmarkId) throws SQLException {
        // A single UPDATE moves every row still holding the fixed id to the given landmark. Rows
        // already bound to a landmark are left untouched.
        UpdateBuilder<Photo, String> updateBuilder = this.updateBuilder();
        updateBuilder.updateColumnValue("landmark_id",landmarkId);
        updateBuilder.where().eq("landmark_id","647A1791-9EF3-4DE2-84C7-F7B15C79C84C");
        updateBuilder.update();
    }

    //Clear photos which were added by user and not bind to landmark.
    public void deleteNewPhotos() throws SQLException {
        DeleteBuilder<Photo, String> deleteBuilder = this.deleteBuilder();
        deleteBuilder.where().eq("landmark_id","647A1791-9EF3-4DE2-84C7-F7B15C79C84C");
        super.delete(deleteBuilder.prepare());
    }
}
