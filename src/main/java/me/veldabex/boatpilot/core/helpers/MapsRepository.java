/*
 * Reads and writes map region records through an ORMLite DAO and turns them into list items for
 * the sidebar. init creates the single instance and getInstance returns it; queries swallow errors
 * and answer null. prepareMapItems loads every map, orders them by name and builds a sectioned
 * list: downloaded regions come first under one header, and all other regions follow under a
 * second header with first-letter markers. The result is then handed to the callback. The static
 * filters work on any list of entities without touching the database.
 */
package me.veldabex.boatpilot.core.helpers;

import com.j256.ormlite.stmt.QueryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.core.domain.dao.MapEntityDao;
import me.veldabex.boatpilot.core.domain.entity.MapEntity;
import me.veldabex.boatpilot.map.sidebar.maps.MapItem;

import org.oscim.core.GeoPoint;

public class MapsRepository {

    private static final String REMOTE_REGIONS_JSON_URL = "https://regions.example/regions/regions-ext.json";

    private static MapsRepository _inst;

    private final MapEntityDao dao;
    private final LinkedList<ParameterizedResponse<List<MapEntity>>> getMapsCallbacks = new LinkedList<>();
    private final AtomicBoolean requesting = new AtomicBoolean(false);
    private long regionsJsonLastUpdateTs = 0;

    private MapsRepository(MapEntityDao dao) {

        this.dao = dao;
    }

    public static void init(MapEntityDao dao) {
        // Replaces any earlier instance; getInstance returns null until this has run.
        _inst = new MapsRepository(dao);
    }

    @SuppressWarnings("WeakerAccess")
    public static final MapsRepository getInstance() {
        return _inst;
    }

    /**
     * Matches the argument against the id column, not the name column; returns null when nothing
     * matches or the query throws.
     */
    public final MapEntity getMap(String name) {

        try {

            QueryBuilder<MapEntity, String> qb = dao.queryBuilder();
            qb.where().eq("id", name);
            return qb.queryForFirst();

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Sorted ascending by name in the query; returns null on any failure, so callers must check.
     */
    public final synchronized List<MapEntity> getMaps() {

        try {

            QueryBuilder<MapEntity, String> qb = dao.queryBuilder();
            qb.orderBy("name", true);
            return qb.query();

        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Of all maps whose bounding box holds pos, keeps the first one found unless a downloaded one
     * appears later. For example, matches A (not downloaded), B (downloaded) and C (not
     * downloaded) give B. With several downloaded matches, the last one in name order wins.
     */
    public MapEntity getGeopointCoverage(GeoPoint pos) {

        MapEntity result = null;

        for (MapEntity map : getMaps()) {

            if (map.getBoundingBox().contains(pos)) {
                if (result == null || map.status == MapEntity.Status.DOWNLOADED) {
                    result = map;
                }
            }
        }

        return result;
    }

    public static final List<MapEntity> getMapsByStatus(List<MapEntity> src, MapEntity.Status status) {
        return getMapsByStatuses(src, Collections.singletonList(status));
    }

    /**
     * Any exception stops the scan and returns the matches gathered so far, for example an empty
     * list when src is null.
     */
    public static final List<MapEntity> getMapsByStatuses(List<MapEntity> src, List<MapEntity.Status> statuses) {

        List<MapEntity> result = new ArrayList<>();
        try {
            for (MapEntity mapEntity : src) {
                if (statuses.contains(mapEntity.status)) {
                    result.add(mapEntity);
                }
            }
        } catch (Exception ignored) {
        }

        return result;
    }

    /**
     * Compares statuses with ==, which is exact for enum constants.
     */
    public static final int getStatusCount(List<MapEntity> src, MapEntity.Status status) {

        int result = 0;
        for (MapEntity mapEntity : src) {
            if (mapEntity.status == status)
                result++;
        }

        return result;
    }

    public void prepareMapItems(final ParameterizedResponse<ArrayList<MapItem>> resp) {

        // All of the work happens inside the lambda handed to Utils.newThread, and resp is invoked
        // from within that lambda.
        Utils.newThread(() -> {

            List<MapEntity> maps = getMaps();
            if (maps == null) {
                maps = Collections.emptyList();
            }

            // Null names sort first, and the loops below also guard against null names.
            Collections.sort(maps, (item1, item2) -> item1.name == null ? (item2.name == null ? 0 : -1)
                    : (item2.name == null ? 1 : item1.name.compareTo(item2.name)));

            ArrayList<MapItem> mapItems = new ArrayList<>();
            // Records whether the second header has been written, so it appears once, and only if
            // at least one map is not downloaded.
            boolean added = false;

            // Adding maps previously downloaded
            for (MapEntity item : maps) {
                if (item.status == MapEntity.Status.DOWNLOADED) {
                    // The first header is added only when the first downloaded map is found, so
                    // with none downloaded the list starts with the second header.
                    if (mapItems.isEmpty()) {
                        mapItems.add(MapItem.createHeader(Boatpilot.applicationComponent().context().getString(R.string.my_regions)));
                    }

                    MapItem mapItem = MapItem.fromMapEntity(item);
                    // Downloaded items never show a letter marker.
                    mapItem.setShowFirstLetter(false);
                    mapItems.add(mapItem);
                }
            }
            // Holds the first character of the previous named map in this section; it starts as a
            // placeholder so that the first named map gets a marker.
            char lastFirstAlphabet = '-';

            // Now adding any other
            for (MapEntity item : maps) {
                if (item.status != MapEntity.Status.DOWNLOADED) {
                    if (!added) {
                        mapItems.add(MapItem.createHeader(Boatpilot.applicationComponent().context().getString(R.string.all_regions)));
                        added = true;
                    }

                    MapItem mapItem = MapItem.fromMapEntity(item);

                    // Marks a map only when its first character differs from the previous one; for
                    // example, Alba, Avon and Bay give true, false and true. Null or empty names
                    // never show a marker and leave the previous letter unchanged.
                    mapItem.setShowFirstLetter(item.name != null && item.name.length() > 0 && (item.name.charAt(0) != lastFirstAlphabet));
                    if (item.name != null && item.name.length() > 0) {
                        lastFirstAlphabet = item.name.charAt(0);
                    }
                    mapItems.add(mapItem);
                }
            }

            // Exceptions thrown by the callback are swallowed so they don't escape the worker.
            try {
                resp.onComplete(mapItems);
            } catch (Exception ignored) {
            }
        });
    }

    /**
     * Saves the entity through the DAO's expressCreateOrUpdate.
     */
    public void updateMap(MapEntity map) {
        dao.expressCreateOrUpdate(map);
    }
}
