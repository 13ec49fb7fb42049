package me.veldabex.boatpilot.core.domain.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.veldabex.boatpilot.core.domain.entity.Polyreport;

import org.cache2k.Cache;
import org.cache2k.Cache2kBuilder;
import org.cache2k.integration.CacheLoader;
import org.oscim.core.BoundingBox;
import org.oscim.core.Tile;

/**
 * Polyreports are looked up through a cache keyed by map tile, and each result is computed from
 * the tile's bounding box.
 */
public class PolyreportDao extends BaseDaoImpl<Polyreport, String>{

    private static final int POLYREPORT_CACHE_SIZE = 100;

    /**
     * Holds at most 100 tiles, and each entry expires five minutes after it is loaded.
     */
    private final Cache<Tile, List<Polyreport>> polyreportsCache = new Cache2kBuilder<Tile, List<Polyreport>>() {}
            .entryCapacity(POLYREPORT_CACHE_SIZE)
            .loader(new CacheLoader<Tile, List<Polyreport>>() {
                @Override
                public List<Polyreport> load(Tile key) throws Exception {
                    try {
                        return getPolyreports(key.getBoundingBox());
                    } catch(Exception exception) {
                        // A failed query is cached as an empty list, so that tile shows no
                        // polyreports until the entry expires or the cache is cleared.
                        return Collections.emptyList();
                    }
                }
            })
            .expireAfterWrite(5, TimeUnit.MINUTES)
            .build();

    public PolyreportDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Polyreport.class);
    }

    public List<Polyreport> getPolyreports(BoundingBox boundingBox) {
        double leftTopLon;
        double leftTopLat;
        double rightBottomLon;
        double rightBottomLat;

        // Calculate coordinates
        leftTopLon = boundingBox.getMinLongitude();
        // Here "left top" means the minimum latitude and longitude, and "right bottom" means the
        // maximum. The comparisons below depend on that ordering.
        leftTopLat = boundingBox.getMinLatitude();
        rightBottomLon = boundingBox.getMaxLongitude();
        rightBottomLat = boundingBox.getMaxLatitude();

        try {
            QueryBuilder<Polyreport, String> queryBuilder = this.queryBuilder();

            Where<Polyreport, String> where = queryBuilder.where();

            where.or(
                    /* Give out polyreports where some dots get in a portion of tile area */
                    where.and(

                            /* Latitude of polyreportPlan get in a portion of tile latitude boundaries */
                            where.or(
                                    /* minLat is in tile range */
                                    where.and(
                                            where.ge("min_lat", leftTopLat),
                                            where.le("min_lat", rightBottomLat)
                                    ),
                                    /* maxLat is in tile range */
                                    where.and(
                                            where.ge("max_lat", leftTopLat),
                                            where.le("max_lat", rightBottomLat)
                                    )
                            ),

                            /* Longitude of polyreportPlan get in a portion of tile longitude boundaries */
                            where.or(
                                    /* minLon is in tile range */
                                    where.and(
                                            where.ge("min_lon", leftTopLon),
                                            where.le("min_lon", rightBottomLon)
                                    ),
                                    /* maxLon is in tile range */
                                    where.and(
                                            where.ge("max_lon", leftTopLon),
                                            where.le("max_lon", rightBottomLon)
                                    )
                            )
                    ),

                    /* Give out polyreports which embed the tile */
                    where.and(
                            /* Latitude of polyreportPlan completely over tile boundaries */
                            where.or(
                                    /* minLat lower and maxLat higher than tile */
                                    where.and(
                                            where.lt("min_lat", leftTopLat),
                                            where.gt("max_lat", leftTopLat)
                                    ),
                                    /* minLat lower and maxLat higher than tile */
                                    where.and(
                                            where.lt("min_lat", rightBottomLat),
                                            where.gt("max_lat", rightBottomLat)
                                    )
                            ),

                            /* Longitude of polyreportPlan completely over tile boundaries */
                            where.or(
                                    /* minLon lower and maxLon higher than tile */
                                    where.and(
                                            where.lt("min_lon", leftTopLon),
                                            where.gt("max_lon", leftTopLon)
                                    ),
                                    /* minLon lower and maxLon higher than tile */
                                    where.and(
                                            where.lt("min_lon", rightBottomLon),
                                            where.gt("max_lon", rightBottomLon)
                                    )
                            )
                    )
            );

            return where.query();
        } catch (SQLException e) {
            // Here a database error becomes an unchecked exception; when called from the cache
            // loader, that results in an empty list.
            throw new RuntimeException(e);
        }
    }

    public List<Polyreport> getForTile(Tile tile) {
        // Reads and clears both take a lock on the cache object, so two callers never run these
        // operations at the same moment.
        synchronized (polyreportsCache) {
            return polyreportsCache.get(tile);
        }
    }

    public void clearCache() {
        synchronized (polyreportsCache) {
            polyreportsCache.clear();
        }
    }

    /**
     * Returns the newest updated_at value as a string. If the table is empty or the query fails,
     * it falls back to a fixed early timestamp, so a later sync starts from the beginning.
     */
    public String getLastUpdatedDate() {
        GenericRawResults<String[]> rawResults = null;
        try {
            rawResults = this.queryRaw(
                    "SELECT updated_at FROM polyreports ORDER BY updated_at DESC LIMIT 1"
            );

            // Theoretically can catch any date but if Polyreports table will be empty we should recover.
            String[] firstResult = rawResults.getFirstResult();
            return firstResult[0];
        } catch (Exception e) {
            return "2000-01-01T00:00:00.000000";
        }
    }
}
