/*
 * Stores boat track history (locations, numeric or text values, alerts, sensor on/off changes and
 * boatgod gap intervals) as rows of one encrypted SQLite table through ORMLite, and keeps a
 * bounding box over every recorded location. init builds the single instance and getInstance
 * returns it, or null before init. The constructor creates tables and DAOs, then maintainDB prunes
 * old rows on a new thread and recomputes the box. onUpgrade adds the lat, lon and src columns,
 * and a lat/lon backfill runs later on data.executor. Whenever the box changes, collectGlobalBB
 * and writeLocation publish it as a GLOBAL_BOUNDING_BOX_UPDATED service event.
 */
package me.veldabex.boatpilot.core.domain;

import android.os.Bundle;
import android.util.Log;

import androidx.core.util.Pair;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.j256.ormlitecipher.android.apptools.OrmLiteSqliteOpenHelper;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import me.veldabex.boatpilot.Configuration;
import me.veldabex.boatpilot.common_service.Data;
import me.veldabex.boatpilot.common_service.keeper.shared.AlertType;
import me.veldabex.boatpilot.common_service.misc.shared.ServiceEvent;
import me.veldabex.boatpilot.core.domain.entity.TrackRecordEntity;
import me.veldabex.boatpilot.core.domain.entity.TrackSaveEntity;
import me.veldabex.boatpilot.core.helpers.Utils;

import net.sqlcipher.database.SQLiteDatabase;

import org.oscim.core.BoundingBox;
import org.oscim.core.GeoPoint;

public class TracksDbHelperSvc
	extends OrmLiteSqliteOpenHelper
{
	public static final String TAG = "track_db";

	public static final int DB_VERSION = 3;
	/**
	 * One year in milliseconds, 31,536,000,000; the long literals keep the product from
	 * overflowing int, which would already happen at 365 * 86,400,000.
	 */
	public static final long RAW_TRACK_DATA_TTL = 365L * 24L * 3600000L;
	/**
	 * Formats a timestamp as a ten-digit year, month, day and hour key in UTC, so the key does not
	 * depend on the device's time zone.
	 */
	private final SimpleDateFormat sdfDay = new SimpleDateFormat("yyyyMMddHH", Locale.getDefault());
	/**
	 * Written by the maintenance thread, the executor task and writeLocation callers; stays null
	 * until the first successful computation or the first written location.
	 */
	private BoundingBox globalBoundingBox = null;
	private GeoPoint lastGpWritten = null;
	/**
	 * Set by onUpgrade when it runs before recordDao exists, and read at the end of the
	 * constructor so the backfill is queued once the DAO is available.
	 */
	private boolean fillLatLonPending;
	private static TracksDbHelperSvc _inst;

	/**
	 * Each call replaces the previous instance, so callers holding an older instance keep using
	 * that one.
	 */
	public static final void init(Data data, Configuration cfg)
	{
		_inst = new TracksDbHelperSvc(data, cfg);
	}

	public static final TracksDbHelperSvc getInstance()
	{
		return _inst;
	}

	private final Data data;
	public final Dao<TrackRecordEntity, Long> recordDao;
	public final Dao<TrackSaveEntity, Long> saveDao;

	private TracksDbHelperSvc(Data data, Configuration cfg)
	{
		super(data.context, cfg.getTracksDatabaseFile().getAbsolutePath(), null, DB_VERSION, null);
		this.sdfDay.setTimeZone(TimeZone.getTimeZone("UTC"));
		this.data = data;
		// Table and DAO creation errors are swallowed, so recordDao or saveDao can be null and
		// later calls then fail inside their own catch blocks.
		try
		{
			TableUtils.createTableIfNotExists(connectionSource, TrackRecordEntity.class);
			TableUtils.createTableIfNotExists(connectionSource, TrackSaveEntity.class);
		}
		catch (Exception e) {}
		Dao<TrackRecordEntity, Long> dao = null;
		try
		{
			dao = DaoManager.createDao(getConnectionSource(), TrackRecordEntity.class);
		}
		catch (Exception e) {}
		this.recordDao = dao;
		Dao<TrackSaveEntity, Long> dao2 = null;
		try
		{
			dao2 = DaoManager.createDao(getConnectionSource(), TrackSaveEntity.class);
		}
		catch (Exception e) {}
		this.saveDao = dao2;
		// Must come after both DAOs are assigned, because the maintenance thread uses them.
		maintainDB();
		if (fillLatLonPending) {
			fillLatLonPending = false;
			fillLatLonInTrackEntities();
		}
	}

	public BoundingBox getGlobalBoundingBox() {
		return globalBoundingBox;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion)
	{
		// New columns default to 0, so rows written before version 2 have lat = lon = 0 until the
		// backfill rewrites them.
		if (oldVersion < 2)
		{
			try {
				database.execSQL
					("ALTER TABLE tracks ADD COLUMN lat INTEGER NOT NULL DEFAULT 0;");
				database.execSQL
					("ALTER TABLE tracks ADD COLUMN lon INTEGER NOT NULL DEFAULT 0;");
				database.execSQL
					("CREATE INDEX tracks_lat ON tracks (lat);");
				database.execSQL
					("CREATE INDEX tracks_lon ON tracks (lon);");
				// The backfill is queued on the executor once recordDao exists, so it runs after
				// onUpgrade returns and reads through recordDao instead of the upgrade's database handle.
				if (recordDao != null) {
					fillLatLonInTrackEntities();
				}
				else {
					fillLatLonPending = true;
				}
			}
			catch (Exception e) {
				Log.e("track", "TracksDbHelperSvc.onUpgrade", e);
			}
		}
		if (oldVersion < 3)
		{
			try {
				database.execSQL
					("ALTER TABLE tracks ADD COLUMN src INTEGER NOT NULL DEFAULT 0;");
			}
			catch (Exception e) {
				Log.e("track", "TracksDbHelperSvc.onUpgrade", e);
			}
		}
	}

	private void fillLatLonInTrackEntities()
	{
		data.executor.submit(() -> {
			try {
				String sql = "SELECT COUNT(id) FROM tracks WHERE ti_type = ?";
				// Raw query arguments are strings, so the enum is passed as its ordinal text,
				// matching how ti_type is compared here.
				long count = recordDao.queryRawValue(sql, "" + TrackRecordEntity.Type.LOCATION.ordinal());
				if (count > 0) {
					long offset = 0;
					while (offset < count) {
						QueryBuilder<TrackRecordEntity, Long> queryBuilder = recordDao.queryBuilder();
						queryBuilder.where().eq("ti_type", TrackRecordEntity.Type.LOCATION);
						// Reads location rows in pages of 1000; for example a count of 2500 gives
						// offsets 0, 1000 and 2000.
						final List<TrackRecordEntity> list = queryBuilder.limit(1000L).offset(offset).query();
						// The offset advances by the rows actually read. An empty page ends the
						// loop.
						if (list.isEmpty()) {
							break;
						}
						offset += list.size();
						// Writes the whole page inside one ORMLite batch instead of one write per
						// row.
						recordDao.callBatchTasks(() -> {
							for (TrackRecordEntity tr : list) {
								try {
									// Expects the "latE6;lonE6" value written by writeLocation; a
									// missing part or non-numeric text leaves the row at 0, 0.
									final String[] latLon = tr.value.split(";");
									tr.lat = Integer.parseInt(latLon[0]);
									tr.lon = Integer.parseInt(latLon[1]);
								}
								catch (Exception e) {
									tr.lat = 0;
									tr.lon = 0;
								}
                                recordDao.createOrUpdate(tr);
                            }
							return null;
                        });
                    }
                }
            }
            catch (Exception e) {}
            // Runs whether or not the backfill succeeded, so the box reflects whatever lat/lon
            // values are stored.
            collectGlobalBB();
        });
    }

	private final void maintainDB()
	{
		Log.d("app", "maintainDB start");
		Utils.newThread(() -> {
			try {
				// Deletes rows older than the TTL unless they fall inside a saved track's
				// [timeStart, timeEnd) range. With one save from 100 to 200 the statement ends
				// with "AND NOT(ts >= 100 AND ts < 200)"; with no saves only the age cutoff
				// applies.
				final StringBuilder sql = new StringBuilder("DELETE FROM `tracks` WHERE ts < ");
				sql.append(System.currentTimeMillis() - RAW_TRACK_DATA_TTL);
				List<TrackSaveEntity> tSaves = saveDao.queryBuilder().query();
				for (TrackSaveEntity save : tSaves) {
					sql.append(" AND NOT(ts >= ").append(save.timeStart).append(" AND ts < ").append(save.timeEnd).append(")");
				}
				recordDao.executeRawNoArgs(sql.toString());
            }
            catch (Exception e) {
                Log.d("app", "maintainDB", e);
            }
            Log.d("app", "maintainDB end");
            // Recomputed after pruning, because deleted locations may have defined an edge of the
            // box.
            collectGlobalBB();
        });
    }

	/**
	 * With no location rows, MIN and MAX return NULL, parseInt then throws, and the exception is
	 * caught, so the previous box and event state are kept.
	 */
	private void collectGlobalBB()
	{
		// Collect global bounding box, including all tracks recorded
		try {
			final int minLat = getDim("MIN(lat)");
			final int minLon = getDim("MIN(lon)");
			final int maxLat = getDim("MAX(lat)");
			final int maxLon = getDim("MAX(lon)");
			BoundingBox newGlobalBB = new BoundingBox(minLat, minLon, maxLat, maxLon);
			// The event is sent only when the stored box actually changes, to avoid repeated
			// notifications.
			if (!newGlobalBB.equals(globalBoundingBox)) {
				globalBoundingBox = newGlobalBB;
				final Bundle b = new Bundle();
				b.putInt("min_lat", minLat);
				b.putInt("min_lon", minLon);
				b.putInt("max_lat", maxLat);
				b.putInt("max_lon", maxLon);
				data.serviceController.serviceEvent(ServiceEvent.Type.GLOBAL_BOUNDING_BOX_UPDATED, b);
			}
		}
		catch (Exception e) {}
	}

	private int getDim(String aggregate) throws SQLException
	{
		String sql = "SELECT " + aggregate + " FROM tracks WHERE ti_type = ?";
		String[] r = recordDao
			.queryRaw(sql, "" + TrackRecordEntity.Type.LOCATION.ordinal())
			.getFirstResult();
		return Integer.parseInt(r[0]);
	}

	/**
	 * The first point makes a box covering that point alone; later points only grow the box,
	 * unlike collectGlobalBB, which can also shrink it.
	 */
	private void updateGlobalBBWith(GeoPoint gp) {
		final BoundingBox newGlobalBB;
		if (globalBoundingBox == null) {
			newGlobalBB = new BoundingBox(Collections.singletonList(gp));
		}
		else {
			newGlobalBB = globalBoundingBox.extendCoordinates(gp);
		}
		if (!newGlobalBB.equals(globalBoundingBox)) {
			globalBoundingBox = newGlobalBB;
			final Bundle b = new Bundle();
			b.putInt("min_lat", newGlobalBB.minLatitudeE6);
			b.putInt("min_lon", newGlobalBB.minLongitudeE6);
			b.putInt("max_lat", newGlobalBB.maxLatitudeE6);
			b.putInt("max_lon", newGlobalBB.maxLongitudeE6);
			data.serviceController.serviceEvent(ServiceEvent.Type.GLOBAL_BOUNDING_BOX_UPDATED, b);
		}
	}

	public void writeLocation(long ts, GeoPoint gp)
	{
		// Skips null points and exact repeats of the previous point, so a stationary boat does not
		// add duplicate rows.
		if (gp == null || gp.equals(lastGpWritten)) {
			return;
		}
		final TrackRecordEntity tr = new TrackRecordEntity();
		tr.ts = ts;
		tr.dayHour = hourDayOf(ts);
		tr.type = TrackRecordEntity.Type.LOCATION;
		tr.value = gp.latitudeE6 + ";" + gp.longitudeE6;
		tr.lat = gp.latitudeE6;
		tr.lon = gp.longitudeE6;
		try
		{
			recordDao.create(tr);
		}
		catch (Exception err) {}
		// Updated even when the insert failed, so a failed point is not retried by a repeat call.
		lastGpWritten = gp;
		updateGlobalBBWith(gp);
		Log.d(TAG, "writeLocation(" + ts + ", " + gp + ") lastGpWritten = " + lastGpWritten);
	}

	public void writeBoatgodState(boolean isOn) {
		writeBoatgodState(isOn, System.currentTimeMillis());
	}

	/**
	 * Keeps gaps as BOATGOD_GAP rows whose ts is the start and whose value is the end time.
	 * Turning on extends the latest row if it is a gap, or else opens a gap at the latest row's
	 * ts; for example, a last LOCATION row at 5000 and isOn at 9000 give a gap with ts 5000 and
	 * value "9000". Turning off adds an empty-valued gap at ts only when the latest row is not
	 * already a gap.
	 */
	public void writeBoatgodState(boolean isOn, long ts)
	{
		final Pair<TrackRecordEntity, Long> loc = getLastBoadgodState(ts);
		TrackRecordEntity tr = loc.first;
		final long lastTs = loc.second;
		if (isOn) {
			if (tr == null) {
				// gap starts at the last recorded entry
				tr = new TrackRecordEntity();
				tr.type = TrackRecordEntity.Type.BOATGOD_GAP;
				tr.ts = lastTs;
				tr.dayHour = hourDayOf(lastTs);
            }
            tr.value = "" + ts;
            try {
                recordDao.createOrUpdate(tr);
            }
            catch (Exception err) {}
        }
        else {
            if (tr == null) {
                tr = new TrackRecordEntity();
                tr.type = TrackRecordEntity.Type.BOATGOD_GAP;
                tr.ts = ts;
                tr.dayHour = hourDayOf(ts);
                tr.value = "";
                try {
                    recordDao.createOrUpdate(tr);
                }
                catch (Exception err) {}
            }
        }
        Log.d(TAG, "writeBoatgodState(" + isOn + ", " + ts + ") last = " + tr);
    }

    /**
     * Returns the newest row if it is a gap, plus the newest row's ts. With an empty table
     * queryForFirst yields null, the dereference throws, and the caller's ts is returned
     * unchanged.
     */
    private Pair<TrackRecordEntity, Long> getLastBoadgodState(long ts)
    {
        TrackRecordEntity lastBoatgodState = null;
        try {
            QueryBuilder<TrackRecordEntity, Long> qb = recordDao.queryBuilder();
            qb.limit(1);
            qb.orderBy("ts", false);
            final TrackRecordEntity last = qb.queryForFirst();
            ts = last.ts;
            if (last.type == TrackRecordEntity.Type.BOATGOD_GAP) {
                lastBoatgodState = last;
            }
        }
        catch (Exception err) {
            Log.d("track", "NOT_ERR getLastBoadgodState", err);
        }
        return new Pair<TrackRecordEntity, Long>(lastBoatgodState, ts);
    }

    /**
     * Returns null when there is no location row or the query fails.
     */
    public TrackRecordEntity getLastRecordedLocation()
    {
        TrackRecordEntity lastRecordedLocation = null;
        try {
            QueryBuilder<TrackRecordEntity, Long> qb = recordDao.queryBuilder();
            qb.where().eq("ti_type", TrackRecordEntity.Type.LOCATION);
            qb.limit(1);
            qb.orderBy("ts", false);
            final TrackRecordEntity last = qb.queryForFirst();
            lastRecordedLocation = last;
        }
        catch (Exception err) {
            Log.d("track", "NOT_ERR getLastBoadgodState", err);
        }
        return lastRecordedLocation;
    }

    public void writeValue(int src, long ts, TrackRecordEntity.Type type, double value)
    {
        // The double is stored as Java's string form, for example 3.5 becomes "3.5".
        writeValue(src, ts, type, "" + value);
    }

    public void writeValue(int src, long ts, TrackRecordEntity.Type type, String value)
    {
        final TrackRecordEntity tr = new TrackRecordEntity();
        tr.src = src;
        tr.ts = ts;
        tr.dayHour = hourDayOf(ts);
        tr.type = type;
        tr.value = value;
        try
        {
            recordDao.create(tr);
        }
        catch (Exception err) {}
        Log.d(TAG, "TracksDbHelper.writeValue(" + src + ", " + ts + ", " + type + ", " + value + ") e = " + tr);
    }

    /**
     * Uses the current time, not a caller-supplied timestamp; the alert payload is packed into the
     * row by putAlert.
     */
    public void writeAlert(boolean active, AlertType alertType, String message)
    {
        final TrackRecordEntity tr = new TrackRecordEntity();
        tr.ts = System.currentTimeMillis();
        tr.dayHour = hourDayOf(tr.ts);
        tr.type = (active ? TrackRecordEntity.Type.ALERT_ON : TrackRecordEntity.Type.ALERT_OFF);
        tr.putAlert(alertType, message);
        try
        {
            recordDao.create(tr);
        }
        catch (Exception err) {}
        Log.d(TAG, "TracksDbHelper.writeAlert(" + active + ", " + alertType + ", " + message + ") e = " + tr);
    }

    /**
     * Like writeAlert, stamped with the current time; the sensor type and name are packed into the
     * row by putSensorInfo.
     */
    public void writeSensorState(int sensorType, String sensorName, boolean active)
    {
        final TrackRecordEntity tr = new TrackRecordEntity();
        tr.ts = System.currentTimeMillis();
        tr.dayHour = hourDayOf(tr.ts);
        tr.type = (active ? TrackRecordEntity.Type.SENSOR_ON : TrackRecordEntity.Type.SENSOR_OFF);
        tr.putSensorInfo(sensorType, sensorName);
        try
        {
            recordDao.create(tr);
        }
        catch (Exception err) {}
        Log.d(TAG, "TracksDbHelper.writeSensorState(" + sensorType + ", " + sensorName + ", " + active + ") e = " + tr);
    }

    /**
     * Both bounds are inclusive and may come in either order: (300, 100) deletes rows with ts from
     * 100 to 300 of every type.
     */
    public void deleteTracksWithinDates(long left, long right)
    {
        try {
            final DeleteBuilder<TrackRecordEntity, Long> deleteBuilder = recordDao.deleteBuilder();
            final Where<TrackRecordEntity, Long> where = deleteBuilder.where();
            final long le = Math.max(left, right);
            final long ge = Math.min(left, right);
            where.and(where.le("ts", le), where.ge("ts", ge));
            deleteBuilder.delete();
        } catch (Exception ex) {}
    }

    private String hourDayOf(long ts)
    {
        // SimpleDateFormat is not thread-safe, and the write methods can run on different threads,
        // so the shared instance is used under its own lock.
        synchronized (this.sdfDay) {
            return this.sdfDay.format(new Date(ts));
        }
    }
}
