/*
 * Stores and prunes location tracks and trigger offers in the database reached through the
 * LandmarksDBHelper connection source. The constructor creates the three tables if they are
 * missing, then builds their DAOs, which every other method uses. Track points are stamped with
 * the current time. They are later read back as the newest point at or before a moment, or deleted
 * below a cutoff. Offers are kept one per id and expire after separate timeouts for accepted and
 * refused results.
 */
package me.veldabex.boatpilot.common_service.location_analysis;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import me.veldabex.boatpilot.core.domain.LandmarksDBHelper;
import me.veldabex.boatpilot.core.domain.entity.LocationTrack;
import me.veldabex.boatpilot.core.domain.entity.Trigger;
import me.veldabex.boatpilot.core.domain.entity.TriggerOffer;

import org.oscim.core.GeoPoint;

/**
 * Business logic for analyze location information (tracks and triggers)
 *
 */

public class LocationAnalysisDbHelper {

    private Dao<Trigger, Long> triggerDao;
    private Dao<LocationTrack, Long> trackDao;
    private Dao<TriggerOffer, String> offerDao;

    public LocationAnalysisDbHelper(LandmarksDBHelper landmarksDBHelper) {
        try {
            // Tables are created before the DAOs so that later queries run against tables that
            // exist.
            TableUtils.createTableIfNotExists(landmarksDBHelper.getConnectionSource(), Trigger.class);
            TableUtils.createTableIfNotExists(landmarksDBHelper.getConnectionSource(), LocationTrack.class);
            TableUtils.createTableIfNotExists(landmarksDBHelper.getConnectionSource(), TriggerOffer.class);

            triggerDao = DaoManager.createDao(landmarksDBHelper.getConnectionSource(), Trigger.class);
            trackDao = DaoManager.createDao(landmarksDBHelper.getConnectionSource(), LocationTrack.class);
            offerDao = DaoManager.createDao(landmarksDBHelper.getConnectionSource(), TriggerOffer.class);

        } catch (Exception e) {
        }
    }

    public Dao<Trigger, Long> getTriggerDao() {
        return triggerDao;
    }

    public void addLocationTrack(GeoPoint point) throws SQLException {
        LocationTrack track = new LocationTrack();
        track.time = System.currentTimeMillis();
        track.lat = point.getLatitude();
        track.lon = point.getLongitude();

        trackDao.create(track);
    }

    /**
     * Deletes every track whose time is strictly below the cutoff; a track stamped exactly at the
     * cutoff is kept.
     */
    public void removeOldestTracks(long time) throws SQLException {
        DeleteBuilder<LocationTrack, Long> deleteBuilder = trackDao.deleteBuilder();
        deleteBuilder.where().lt("time", time);

        trackDao.delete(deleteBuilder.prepare());
    }

    /**
     * Sorts by time descending, keeps one row and filters to times at or before the timestamp.
     * With tracks at 100, 200 and 300, a timestamp of 250 yields the 200 track. Returns null when
     * nothing matches or the query throws.
     */
    public LocationTrack getLatestLocationTrack(long timestamp) {
        try {
            return trackDao.queryBuilder()
                    .orderBy("time", false)
                    .limit(1)
                    .where()
                    .le("time", timestamp)
                    .queryForFirst();
        } catch (Exception e) {
        }
        return null;
    }

    public TriggerOffer getOfferFor(String landmarkId) throws SQLException {
        return offerDao.queryBuilder()
                .where()
                .eq("landmark_id", landmarkId)
                .queryForFirst();
    }

    /**
     * createOrUpdate updates the row with the same id instead of adding a duplicate. The time is
     * restamped, so expiry counts from the latest offer.
     */
    public void addOffer(String landmarkId, boolean offerResult) throws SQLException {
        TriggerOffer offer = new TriggerOffer();
        offer.landmarkId = landmarkId;
        offer.time = System.currentTimeMillis();
        offer.offerResult = offerResult;
        offerDao.createOrUpdate(offer);
    }

    /**
     * Both timeouts are subtracted from the millisecond clock, so they must be given in
     * milliseconds. With now at 10,000 and a positive timeout of 3,000, accepted offers stamped
     * before 7,000 are removed. If the first delete throws, the second is skipped.
     */
    public void removeOldOffers(long offerPositiveTimeout, long offerNegativeTimeout) {
        try {
            DeleteBuilder<TriggerOffer, String> deleteBuilder1 = offerDao.deleteBuilder();
            deleteBuilder1.where()
                    .lt("time", System.currentTimeMillis() - offerPositiveTimeout)
                    .and()
                    .eq("offer_result", true);
            offerDao.delete(deleteBuilder1.prepare());

            DeleteBuilder<TriggerOffer, String> deleteBuilder2 = offerDao.deleteBuilder();
            deleteBuilder2.where()
                    .lt("time", System.currentTimeMillis() - offerNegativeTimeout)
                    .and()
                    .eq("offer_result", false);
            offerDao.delete(deleteBuilder2.prepare());
        } catch (Exception e) {
        }
    }
}
