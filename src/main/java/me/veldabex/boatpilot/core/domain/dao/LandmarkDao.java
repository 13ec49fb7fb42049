/*
 * Reads landmarks from the database for map tiles and for search, and keeps a per-tile cache of
 * results. getForTile goes through a cache2k cache whose loader turns the tile into a bounding box
 * and asks getLandmarks for the landmark types that zoomLevelHelper returns for that zoom level.
 * clearCache, invalidateCacheForLandmark, deleteRegion, invalidate and preference changes drop
 * cached entries, and each cache method locks on the cache object. Search runs in steps:
 * queryIndexes returns matching ids ordered by terms_to_landmarks.visible_order, one of the
 * markVisibleOrder methods can rewrite that column, and searchResultsPage loads full landmarks for
 * a slice of the id list.
 */
package me.veldabex.boatpilot.core.domain.dao;

import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.util.Log;
import android.util.Pair;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import lombok.Data;
import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.core.domain.SearchIndexer;
import me.veldabex.boatpilot.core.domain.entity.Landmark;
import me.veldabex.boatpilot.map.layers.landmarks.LandmarkType;
import me.veldabex.boatpilot.map.search.DistToPriority;
import me.veldabex.boatpilot.screens.zoom.ZoomLevelHelper;

import org.cache2k.Cache;
import org.cache2k.Cache2kBuilder;
import org.cache2k.CacheEntry;
import org.cache2k.integration.CacheLoader;
import org.oscim.core.BoundingBox;
import org.oscim.core.GeoPoint;
import org.oscim.core.Tile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LandmarkDao extends SyncableDao<Landmark, String> implements SharedPreferences.OnSharedPreferenceChangeListener {
    static final Logger log = LoggerFactory.getLogger(LandmarkDao.class);

    /**
     * Filled by the application component in the constructor and null until then.
     */
    @Inject
    ZoomLevelHelper zoomLevelHelper;

    /**
     * Maximum number of tiles the cache holds before cache2k evicts entries.
     */
    private final int LANDMARK_CACHE_SIZE = 1000;

    /**
     * Maps a tile to the landmark list loaded for its area and zoom level, and entries expire five
     * minutes after being written.
     */
    private final Cache<Tile, List<Landmark>> landmarksCache;

    public LandmarkDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Landmark.class);

        // Injection has to run before the next line, which dereferences zoomLevelHelper.
        Boatpilot.applicationComponent().inject(this);
        // Passes this DAO, which implements OnSharedPreferenceChangeListener, to the zoom helper;
        // onSharedPreferenceChanged empties the whole cache.
        zoomLevelHelper.registerListener(this);
        //noinspection unchecked
        landmarksCache = new Cache2kBuilder<Tile, List<Landmark>>() {
        }
                .entryCapacity(LANDMARK_CACHE_SIZE)
                .loader(new CacheLoader<Tile, List<Landmark>>() {
                    // cache2k calls this on a miss for a tile.
                    @Override
                    public List<Landmark> load(Tile key) {
                        BoundingBox b;
                        try {
                            // A tile that gives no valid bounding box throws
                            // IllegalArgumentException here, and it is cached as an empty list so
                            // the get does not fail.
                            b = key.getBoundingBox();
                        } catch (IllegalArgumentException e) {
                            return Collections.emptyList();
                        }
                        // The tile's zoom level picks the types to load, and a null or empty type
                        // list returns an empty result without a query.
                        return getLandmarks(b, zoomLevelHelper.getForZoom(key.zoomLevel));
                    }
                })
                .expireAfterWrite(5, TimeUnit.MINUTES)
                .build();
    }

    /**
     * Returns non-deleted landmarks of the given types whose lat and lon fall inside the box, with
     * inclusive bounds. Null or empty types return an immutable empty list without touching the
     * database.
     */
    public List<Landmark> getLandmarks(BoundingBox b, List<String> types) {
        if (types == null || types.size() == 0) {
            return Collections.emptyList();
        }
        final double minLng = b.getMinLongitude();
        final double minLat = b.getMinLatitude();
        final double maxLng = b.getMaxLongitude();
        final double maxLat = b.getMaxLatitude();

        try {
            Where<Landmark, String> q = queryBuilder().where();
            // All six conditions are joined with AND, and isDeleted below 1 keeps only rows that
            // are not deleted.
            q.and(
                    q.in("type", types),
                    q.ge("lat", minLat),
                    q.le("lat", maxLat),
                    q.ge("lon", minLng),
                    q.le("lon", maxLng),
                    q.raw("isDeleted < 1")
            );
            return q.query();
        } catch (SQLException e) {
            // The checked exception is wrapped so callers such as the cache loader need not
            // declare it.
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean idExists(String s) {
        try {
            // Same wrapping as elsewhere: a SQLException surfaces as RuntimeException.
            return super.idExists(s);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public List<Landmark> getForTile(Tile t) {
        synchronized (landmarksCache) {
            // On a miss the loader runs inside this lock, so concurrent callers wait for the
            // database query to finish.
            return landmarksCache.get(t);
        }
    }

    public void clearCache() {
        synchronized (landmarksCache) {
            landmarksCache.clear();
        }
    }

    /**
     * Drops every cached tile whose bounding box contains the landmark's position, at any zoom
     * level, so the next getForTile for those tiles reloads from the database.
     */
    public void invalidateCacheForLandmark(Landmark lm) {
        synchronized (landmarksCache) {
            Iterator<CacheEntry<Tile, List<Landmark>>> iter = landmarksCache.entries().iterator();
            GeoPoint gp = new GeoPoint(lm.getLat(), lm.getLon());
            while (iter.hasNext()) {
                CacheEntry<Tile, List<Landmark>> ce = iter.next();
                Tile t = ce.getKey();
                BoundingBox b;
                try {
                    b = t.getBoundingBox();
                } catch (IllegalArgumentException e) {
                    // A tile without a valid box cannot contain the point, so it is skipped.
                    continue;
                }
                if (b.contains(gp)) {
                    // Removing through the iterator edits the cache while its entries are being
                    // walked.
                    iter.remove();
                }
            }
        }
    }

    @Override
    public Landmark queryForId(String id) {
        try {
            return super.queryForId(id);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds one raw SQL query and returns landmark ids ordered by visible_order. query must be
     * non-null. After trimming, an empty query adds no term filter, so every indexed landmark that
     * passes the other filters is returned. A null bb skips the area filter, and a null or empty
     * filterTypes skips the type filter.
     */
    public List<String> queryIndexes(String query, List<LandmarkType> filterTypes, BoundingBox bb) throws SQLException {
        query = query.trim();
        String qTerms = "";
        if (!"".equals(query)) {
            // Each term becomes an escaped LIKE '%term%' match, and the matches are joined with
            // OR. For example, the terms north and bay give term LIKE '%north%' OR term LIKE
            // '%bay%'.
            String[] terms = SearchIndexer.getInstance().stringToTerms(query);
            if (terms != null && terms.length > 0) {
                StringBuilder sb = new StringBuilder();
                //noinspection ForLoopReplaceableByForEach
                for (int i = 0; i < terms.length; i++) {
                    String term = terms[i];
                    if (sb.length() > 0) {
                        sb.append(" OR ");
                    }
                    sb.append("term LIKE ").append(DatabaseUtils.sqlEscapeString("%" + term + "%"));
                }
                // The subquery picks term ids whose text contains any term, so a landmark
                // qualifies if any one of its term links matches.
                qTerms = "AND ttl.term_id IN (SELECT DISTINCT id FROM landmark_terms WHERE " + sb.toString() + ") ";
            }
        }
        String qFilterTypes = "";
        if (filterTypes != null && filterTypes.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (LandmarkType lt : filterTypes) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(DatabaseUtils.sqlEscapeString(lt.name()));
            }
            if (sb.length() > 0) {
                qFilterTypes = "lm.type IN (" + sb.toString() + ")";
            }
            // FUELDP also matches landmarks by a pattern on their tags column, joined with OR to
            // the type list.
            if (filterTypes.contains(LandmarkType.FUELDP)) {
                if (!"".equals(qFilterTypes)) {
                    qFilterTypes += " OR ";
                }
                qFilterTypes +=
                    "lm.tags like '%\"services\"%[%\"petrolium\"%]%'"
                ;
            }
        }
        // DISTINCT keeps one row per landmark when several of its terms match. The type clause is
        // wrapped in parentheses so its OR stays inside the AND chain.
        String sql = "SELECT DISTINCT ttl.landmark_id FROM terms_to_landmarks AS ttl, landmarks AS lm"
                + " WHERE lm.id = ttl.landmark_id AND lm.isDeleted < 1 "
                + (bb != null ? (
                "AND lm.lat >= " + bb.getMinLatitude() + " AND lm.lat <= " + bb.getMaxLatitude() + " "
                        + "AND lm.lon >= " + bb.getMinLongitude() + " AND lm.lon <= " + bb.getMaxLongitude() + " ")
                : "")
                + qTerms
                + (!"".equals(qFilterTypes) ? "AND (" + qFilterTypes + ") " : qFilterTypes)
                + "ORDER BY ttl.visible_order"
                ;
        Log.d("app", "queryIndexes sql = " + sql );
        // The mapper keeps only the first column, the landmark id.
        return queryRaw(sql, (columns, values) -> values != null && values.length > 0 ? values[0] : null, new String[]{}).getResults();
    }

    /**
     * Loads landmarks for ids from offset up to offset plus limit, clamped to the end of the list.
     * A negative or past-the-end offset, or a limit of zero or less, returns an empty list. For
     * example, 25 ids with offset 20 and limit 10 give limit 5 and load ids 20 to 24.
     */
    public List<Landmark> searchResultsPage(List<String> ids, int offsetInResults, int limitInResults) throws SQLException {
        if (offsetInResults < 0 || offsetInResults >= ids.size() || limitInResults <= 0) {
            return Collections.emptyList();
        }

        if (offsetInResults + limitInResults > ids.size()) {
            limitInResults = ids.size() - offsetInResults;
        }
        if (limitInResults <= 0) {
            return Collections.emptyList();
        }

        List<String> subIds = ids.subList(offsetInResults, offsetInResults + limitInResults);
        StringBuilder sIds = new StringBuilder();
        for (String id : subIds) {
            if (sIds.length() > 0) {
                sIds.append(",");
            }
            sIds.append(DatabaseUtils.sqlEscapeString(id));
        }

        // The LEFT JOIN supplies visible_order for sorting, and GROUP BY l.id leaves one row per
        // landmark even though a landmark can have several term links.
        String sql = "SELECT l.id, l.type, l.lat, l.lon, l.title, l.description, l.region_id, l.tags FROM landmarks AS l"
                + " LEFT JOIN terms_to_landmarks AS ttl ON ttl.landmark_id = l.id"
                + " WHERE l.id IN (" + sIds.toString() + ") AND l.isDeleted < 1 GROUP BY l.id ORDER BY ttl.visible_order"
                ;
        return queryRaw(sql, (columns, rs) -> {
                    // Null or unparseable coordinates fall back to 0.0 instead of failing the
                    // whole page.
                    double lat = 0.0;
                    double lng = 0.0;
                    try {
                        lat = Double.parseDouble(rs[2]);
                    } catch (Exception e) {}
                    try {
                        lng = Double.parseDouble(rs[3]);
                    } catch (Exception e) {}
                    // Columns arrive in SELECT order: id, type, lat, lon, title, description,
                    // region_id, tags.
                    Landmark l = new Landmark(rs[0], rs[1], new GeoPoint(lat, lng), rs[4], rs[5], rs[6]);
                    l.tags = rs[7];
                    return l;
                }, new String[] {}
        ).getResults();
    }

    /**
     * Deletes every landmark of the region, then clears the whole cache because any tile may have
     * held those landmarks.
     */
    public void deleteRegion(String regionId) throws SQLException {
        DeleteBuilder<Landmark, String> q = deleteBuilder();
        q.where().eq("region_id", regionId);
        super.delete(q.prepare());
        clearCache();
    }

    public void invalidate() {
        clearCache();
    }

    /**
     * Returns the highest revision for the region. A region without landmarks or a query error returns 0.
     */
    public int getLastRevision(String regionId) {
        try {
            QueryBuilder<Landmark, String> q = queryBuilder();
            q.selectRaw("MAX(revision)");
            q.where().eq("region_id", regionId);
            // MAX over zero rows still returns one row, with a null value, hence the null check.
            String max = queryRaw(q.prepareStatementString()).getFirstResult()[0];
            return max == null ? 0 : Integer.valueOf(max);
        } catch (SQLException e) {
            log.error(e.getMessage());
            return 0;
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Any preference change drops all tiles, because the cached lists were built from the zoom
        // helper's type lists.
        clearCache();
    }

    /**
     * First resets visible_order to priority for every row. If dtps is non-empty, it then shifts
     * each listed landmark by an offset that starts at minus the list size and rises by one per
     * entry. For example, three entries get offsets -3, -2 and -1, so among equal priorities the
     * first entry sorts lowest.
     */
    public void markVisibleOrder(List<DistToPriority> dtps) throws SQLException {
        updateRaw("UPDATE terms_to_landmarks SET visible_order = priority");
        if (null == dtps || dtps.isEmpty()) { return; }
        callBatchTasks(() -> {
            int visibleOrder = 0 - dtps.size();
            for (DistToPriority dtp : dtps) {
                updateRaw("UPDATE terms_to_landmarks SET visible_order = priority + " + visibleOrder + " WHERE landmark_id = " + DatabaseUtils.sqlEscapeString(dtp.id));
                visibleOrder++;
            }
            return null;
        });
    }

    /**
     * Computes the spherical distance from center to each listed non-deleted landmark and writes
     * it into visible_order, padded with zeros to ten digits. Returns the ids nearest first;
     * deleted or unknown ids are left out. If a step throws, the ids collected before the failure
     * are still sorted and returned.
     */
    public List<String> markVisibleOrderByDistance(GeoPoint center, List<String> ids) {
        StringBuilder sIds = new StringBuilder();
        for (String id : ids) {
            if (sIds.length() > 0) {
                sIds.append(",");
            }
            sIds.append(DatabaseUtils.sqlEscapeString(id));
        }
        String sql = "SELECT l.id, l.lat, l.lon FROM landmarks AS l"
                + " WHERE l.id IN (" + sIds.toString() + ") AND l.isDeleted < 1"
                ;
        List<Pair<Long,String>> spls = new ArrayList<>();
        try {
            callBatchTasks(() -> {
                for (Pair<String, GeoPoint> idGp : queryRaw(sql, (columns, rs) -> new Pair<>(rs[0],
                        new GeoPoint(Double.parseDouble(rs[1]), Double.parseDouble(rs[2]))), new String[]{})
                        .getResults()) {
                    long dist = Math.round(idGp.second.sphericalDistance(center));
                    spls.add(new Pair<>(dist, idGp.first));

                    // store it to terms_to_landmarks
                    String sDist = "" + dist;
                    StringBuilder sz = new StringBuilder();
                    // Zero padding makes text order match numeric order: 42 becomes 0000000042,
                    // which sorts before 0000000150.
                    int nz = 10 - sDist.length();
                    for (int i = 0; i < nz; i++) {
                        sz.append('0');
                    }
                    sz.append(sDist);
                    String sql2 = "UPDATE terms_to_landmarks SET visible_order = '" + sz + "' WHERE landmark_id = " + DatabaseUtils.sqlEscapeString(idGp.first);
                    updateRaw(sql2);
                }

                return null;
            });
        } catch (Exception e) {
            // do nothing
        }
        // Equal distances keep query order, because Collections.sort is stable.
        Collections.sort(spls, (r1, r2) -> r1.first.compareTo(r2.first));
        List<String> res = new ArrayList<>();
        for (Pair<Long,String> spl : spls) {
            res.add(spl.second);
        }
        return res;
    }

    /**
     * Puts the ids in three groups, each sorted nearest first: HRBFAC landmarks, then the types in
     * SearchIndexer.LANDMARK_TYPES_FILTER[2], then all others. visible_order receives the running
     * position, not the distance, so sorting by that column keeps the groups in this order. Any
     * failure returns an empty list.
     */
    public List<String> markVisibleOrderByDistance2(GeoPoint center, List<String> ids) {
        List<String> leadingTypes = new ArrayList<>();
        for (LandmarkType lt : SearchIndexer.LANDMARK_TYPES_FILTER[2]) {
            leadingTypes.add(lt.name());
        }
        StringBuilder sIds = new StringBuilder();
        for (String id : ids) {
            if (sIds.length() > 0) {
                sIds.append(",");
            }
            sIds.append(DatabaseUtils.sqlEscapeString(id));
        }
        String sql = "SELECT l.id, l.type, l.lat, l.lon FROM landmarks AS l"
                + " WHERE l.id IN (" + sIds.toString() + ") AND l.isDeleted < 1"
                ;
        List<SLandmark> hrbfacs = new ArrayList<SLandmark>();
        List<SLandmark> leadings = new ArrayList<SLandmark>();
        List<SLandmark> rest = new ArrayList<SLandmark>();
        try {
            for (SLandmark sl : queryRaw(sql, (columns, rs) -> {
                GeoPoint gp = new GeoPoint(Double.parseDouble(rs[2]), Double.parseDouble(rs[3]));
                long dist = Math.round(center.sphericalDistance(gp));
                return new SLandmark(rs[0], rs[1], gp, dist);
            }, new String[]{}).getResults()) {
                // HRBFAC is tested first, so it lands in the first group even if the filter list
                // also contains it.
                if ("HRBFAC".equals(sl.getType())) {
                    hrbfacs.add(sl);
                } else if (leadingTypes.contains(sl.getType())) {
                    leadings.add(sl);
                } else {
                    rest.add(sl);
                }
            }
            Collections.sort(hrbfacs, (o1, o2) -> Long.compare(o1.getDist(), o2.getDist()));
            Collections.sort(leadings, (o1, o2) -> Long.compare(o1.getDist(), o2.getDist()));
            Collections.sort(rest, (o1, o2) -> Long.compare(o1.getDist(), o2.getDist()));
            List<String> res = new ArrayList<String>();
            callBatchTasks(() -> {
                // One counter runs across all three loops. For example, two HRBFAC landmarks and
                // one leading landmark get 0000000000, 0000000001 and 0000000002.
                int i = 0;
                for (SLandmark sl : hrbfacs) {
                    String sql2 = "UPDATE terms_to_landmarks SET visible_order = '" + sdist(i++) + "' WHERE landmark_id = " + DatabaseUtils.sqlEscapeString(sl.getId());
                    updateRaw(sql2);
                    res.add(sl.getId());
                }
                for (SLandmark sl : leadings) {
                    String sql2 = "UPDATE terms_to_landmarks SET visible_order = '" + sdist(i++) + "' WHERE landmark_id = " + DatabaseUtils.sqlEscapeString(sl.getId());
                    updateRaw(sql2);
                    res.add(sl.getId());
                }
                for (SLandmark sl : rest) {
                    String sql2 = "UPDATE terms_to_landmarks SET visible_order = '" + sdist(i++) + "' WHERE landmark_id = " + DatabaseUtils.sqlEscapeString(sl.getId());
                    updateRaw(sql2);
                    res.add(sl.getId());
                }
                return null;
            });
            return res;
        } catch (Exception e) {
            return Collections.emptyList();
        }
    }

    /**
     * Pads the number on the left with zeros to ten characters; a number of ten or more digits
     * comes back unchanged.
     */
    private String sdist(long dist) {
        String sDist = "" + dist;
        StringBuilder sz = new StringBuilder();
        int nz = 10 - sDist.length();
        for (int i = 0; i < nz; i++) {
            sz.append('0');
        }
        sz.append(sDist);
        return sz.toString();
    }

    @Data
    private class SLandmark {
        private final String id;
        private final String type;
        private final GeoPoint gp;
        private final long dist;

        public SLandmark(String id, String type, GeoPoint gp, long dist) {
            this.id = id;
            this.type = type;
            this.gp = gp;
            this.dist = dist;
        }
    }
}
