/*
 * Stores map download entries and keeps them in step with a JSON catalog. populateFromJson works
 * on a new thread: it reads every stored map and parses the catalog's regions array. It saves each
 * map that is new or newer than its stored copy, unless that copy is downloading, paused or
 * unzipping, and then runs the callback. updateFromRegions moves an older DownloadableRegions
 * table into the maps status column, then removes the old tables and the regions folder.
 */
package me.veldabex.boatpilot.core.domain.dao;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.inject.Singleton;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.core.domain.entity.MapEntity;
import me.veldabex.boatpilot.core.domain.entity.MapEntity.Status;
import me.veldabex.boatpilot.core.helpers.Utils;

@Singleton
public class MapEntityDao extends BaseDaoImpl<MapEntity, String> {
    public MapEntityDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, MapEntity.class);
    }

    public void populateFromJson(JsonObject rootObject, Runnable callback) {
        Utils.newThread(() -> {
            try {
                // Loaded once, and each catalog map is then matched by id with a linear scan.
                List<MapEntity> mes = queryBuilder().query();
                for (MapEntity me : getMapsFromJson(rootObject)) {
                    if (me != null) {
                        MapEntity mee = null;
                        for (MapEntity m : mes) {
                            if (m != null && Objects.equals(me.id, m.id)) {
                                mee = m;
                                break;
                            }
                        }
                        // skip maps that are in progress or not newer than the stored one
                        if (mee != null && (
                                mee.status == Status.DOWNLOADING || mee.status == Status.PAUSE || mee.status == Status.UNZIP || !(mee.updateDate.getTime() < me.updateDate.getTime())
                        )) {
                            // Equal update dates count as not newer, so such a map keeps its
                            // stored row.
                            me = null;
                        }
                    }
                    if (me != null) {
                        // Stamped before saving; getByStatus sorts on this column by default.
                        me.rowUpdateTs = System.currentTimeMillis();
                        createOrUpdate(me);
                    }
                }
            } catch (SQLException e) {
                Log.d("app", "populateFromJson", e);
            }
            try {
                // Runs after the merge whether or not the merge failed, and any exception it
                // throws is ignored.
                callback.run();
            } catch (Exception e) {
                // do nothing
            }
        });
    }

    public void updateFromRegions() {
        try {
            Log.d("app", "updateFromRegions()");
            // Runs only while the legacy table exists. If that table has no downloaded rows, the
            // tables stay in place and the check repeats on the next call.
            if (isTableExists("DownloadableRegions")) {
                List<String[]> rs = queryRaw("SELECT id FROM DownloadableRegions WHERE state = 'DOWNLOADED'").getResults();
                StringBuilder ids = new StringBuilder();
                for (String[] r : rs) {
                    try {
                        String id = r[0];
                        if (ids.length() > 0) {
                            ids.append(",");
                        }
                        ids.append("'").append(id).append("'");
                    } catch (Exception e) {
                    }
                }
                if (ids.length() > 0) {
                    // Marks the matching maps as downloaded before both legacy tables are dropped.
                    updateRaw("UPDATE maps SET status = 'DOWNLOADED' WHERE id IN (" + ids.toString() + ")");
                    updateRaw("DROP TABLE DownloadableRegions");
                    updateRaw("DROP TABLE Regions");
                    // also cleanup regions folder
                    File regionsDir = new File(Boatpilot.applicationComponent().configuration().getAppRoot(), "regions");
                    Utils.deleteDirWithSubdirs(regionsDir);
                }
            } else {
                Log.d("app", "'DownloadableRegions' table not found");
            }
            Log.d("app", "updateFromRegions() /");
        } catch (Exception e) {
            Log.d("app", "updateFromRegions()", e);
        }
    }

    private boolean isTableExists(String tableName) {
        boolean res = false;
        try {
            // Counts matching sqlite_master rows, and any error is treated as a missing table.
            long cnt = queryRawValue("SELECT COUNT(*) FROM sqlite_master WHERE tbl_name = ?", tableName);
            if (cnt > 0) {
                res = true;
            }
        } catch (Exception e) {
        }
        return res;
    }

    private List<MapEntity> getMapsFromJson(JsonObject rootObject) {
        List<MapEntity> mes = new ArrayList<>();
        try {
            // A missing regions key or a malformed entry stops parsing, but maps parsed before the
            // failure are still returned.
            JsonArray arr = rootObject.get("regions").getAsJsonArray();
            for (int i = 0; i < arr.size(); i++) {
                mes.add(MapEntity.fromJson(arr.get(i).getAsJsonObject()));
            }
        } catch (Exception e) {
            Log.d("app", "getMapsFromJson", e);
        }
        return mes;
    }

    public List<MapEntity> getByStatus(Status status) throws SQLException {
        // Defaults to the oldest row_update_ts first.
        return getByStatus(status, "row_update_ts", false);
    }

    public List<MapEntity> getByStatus(Status status, String orderField, boolean desc) throws SQLException {
        QueryBuilder<MapEntity, String> q = queryBuilder().orderBy(orderField, true);
        Where<MapEntity, String> where = q.where();
        if (desc) {
            where.not();
        }
        where.eq("status", status);
        return q.query();
    }

    /**
     * The ordering has no effect on the count.
     */
    public long getByStatusCount(Status status) throws SQLException {
        QueryBuilder<MapEntity, String> q = queryBuilder().orderBy("row_update_ts", true);
        Where<MapEntity, String> where = q.where();
        where.eq("status", status);
        return q.countOf();
    }

    /**
     * Saves with a fresh rowUpdateTs, and any failure is ignored.
     */
    public void expressCreateOrUpdate(MapEntity me) {
        try {
            me.rowUpdateTs = System.currentTimeMillis();
            createOrUpdate(me);
        } catch (Exception e) {
        }
    }
}
