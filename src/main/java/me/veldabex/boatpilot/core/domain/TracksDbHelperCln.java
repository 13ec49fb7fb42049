/*
 * Provides one shared SQLCipher-backed ORMLite helper over a track database: one DAO reads raw
 * position, speed and gap records from the tracks table, and the other stores saved track
 * summaries. Most public methods run a query through Utils.newThread and hand the result to a
 * ParameterizedResponse callback. latestRecordsBefore, traverseRecords and the two-argument list
 * queries instead run on the caller's thread and throw SQLException. saveTrack walks the records
 * in a time range page by page and folds them into a TrackSaveEntity with length, speeds and
 * bounding box, which the listing and share methods later read back. Times are epoch milliseconds,
 * and most range queries accept their bounds in either order.
 */
package me.veldabex.boatpilot.core.domain;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.util.Pair;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlitecipher.android.apptools.OrmLiteSqliteOpenHelper;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.Configuration;
import me.veldabex.boatpilot.core.domain.entity.TrackRecordEntity;
import me.veldabex.boatpilot.core.domain.entity.TrackSaveEntity;
import me.veldabex.boatpilot.core.helpers.GeoUtils;
import me.veldabex.boatpilot.core.helpers.ParameterizedResponse;
import me.veldabex.boatpilot.core.helpers.Utils;
import me.veldabex.boatpilot.map.utils.CoordsFormatter;

import net.sqlcipher.database.SQLiteDatabase;

import org.oscim.core.BoundingBox;
import org.oscim.core.GeoPoint;

public class TracksDbHelperCln extends OrmLiteSqliteOpenHelper {
	/**
	 * Null when DaoManager failed in the constructor; queries on it then throw, and most methods
	 * here catch and log that.
	 */
	public final Dao<TrackRecordEntity, Long> recordDao;
	public final Dao<TrackSaveEntity, Long> saveDao;

	private static TracksDbHelperCln _inst = null;

    /**
     * Builds the helper on the first call from the application context and its Configuration;
     * later calls return the same instance.
     */
    public static final TracksDbHelperCln getInstance() {
        if (_inst == null)
            _inst = new TracksDbHelperCln(Boatpilot.getInstance(), Boatpilot.applicationComponent().configuration());
        return _inst;
    }

    private TracksDbHelperCln(Context context, Configuration conf) {
        // Opens the database file named by Configuration at schema version 3; onCreate and
        // onUpgrade below do nothing for any version.
        super(context, conf.getTracksDatabaseFile().getAbsolutePath(), null, 3, null);

        // sdfDay is already set here because field initializers run right after the super call,
        // before the rest of the constructor body; its day-hour stamps use UTC, not the device
        // zone.
        this.sdfDay.setTimeZone(TimeZone.getTimeZone("UTC"));

        Dao<TrackRecordEntity, Long> tmpRecordDao = null;
        Dao<TrackSaveEntity, Long> tmpSaveDao = null;

        // A failure to create either DAO is swallowed, leaving that final field null instead of
        // aborting construction.
        try {
			tmpRecordDao = DaoManager.createDao(this.getConnectionSource(), TrackRecordEntity.class);
        } catch (Exception ignored) {}

        this.recordDao = tmpRecordDao;

        try {
            tmpSaveDao = DaoManager.createDao(this.getConnectionSource(), TrackSaveEntity.class);
        } catch (Exception ignored) {}

        this.saveDao = tmpSaveDao;
    }

	/**
	 * Returns (earliest, latest) timestamps over the whole tracks table, whatever the record type.
	 * Example: if the oldest ts is two years back, first becomes now − 31536000000. A failing
	 * second query makes the current time the upper bound.
	 */
	public final Pair<Long, Long> getTrackingTimeBounds() {
        // Stays 0 when the earliest-ts query throws, for instance because recordDao is null.
        long first = 0;

        try {
            // never earlier than one year (365 days) back
            first = Math.max(
                recordDao.queryRawValue("SELECT ts FROM tracks ORDER BY ts LIMIT 1"),
                System.currentTimeMillis() - 31536000000L
            );
        } catch (Exception ignored) {}

		try {
			return new Pair<>(
				first,
                recordDao.queryRawValue("SELECT ts FROM tracks ORDER BY ts DESC LIMIT 1")
			);
		} catch (Exception e) {
			return new Pair<>(first, System.currentTimeMillis());
        }
	}

	/**
	 * Runs the synchronous overload through Utils.newThread. A null response means nothing is
	 * queried, and a query failure is only logged, so the response is not called in that case.
	 */
	public final void getHourTrackList(long start, long end, ParameterizedResponse<Pair<List<TrackRecordEntity>, List<String>>> response) {
        if (response == null)
            return;

        Utils.newThread(() -> {
            try {
                response.onComplete(getHourTrackList(start, end));
            } catch (Exception e) {
                Log.d("track", "getHourTrackList(" + start + ", " + end + ")", e);
            }
        });
	}

    public final Pair<List<TrackRecordEntity>, List<String>> getHourTrackList(long start, long end) throws SQLException {
        // get location records grouped by hours
        QueryBuilder<TrackRecordEntity, Long> qb = recordDao.queryBuilder();
        Where<TrackRecordEntity, Long> where = qb.where();
        where.and(
            where.ge("ts", Math.min(start, end)), where.le("ts", Math.max(start, end)),
            where.eq("ti_type", TrackRecordEntity.Type.LOCATION)
        );
        // Collapses LOCATION rows to one record per dayhour value; HAVING MIN(ts) keeps only
        // groups whose smallest ts is non-zero.
        qb.groupBy("dayhour").having("MIN(ts)");
        qb.orderBy("ts", true); // ascending
        List<TrackRecordEntity> tracks = qb.query();

        // get special gap records
        qb = recordDao.queryBuilder();
        where = qb.where();
        where.and(
            where.ge("ts", Math.min(start, end)), where.le("ts", Math.max(start, end)),
            where.eq("ti_type", TrackRecordEntity.Type.BOATGOD_GAP)
        );
        qb.groupBy("dayhour").having("MIN(ts)");
        qb.orderBy("ts", true); // ascending
        // Gap records contribute only their dayHour strings, so callers can tell which hours
        // contain a BOATGOD_GAP record.
        List<String> gaps = new ArrayList<>();
        for (TrackRecordEntity tg : qb.query())
            gaps.add(tg.dayHour);

        return new Pair<>(tracks, gaps);
    }

    /**
     * Runs the same two queries as getHourTrackList, but each gap hour maps to the id of the gap
     * record returned for it; grouping by dayhour gives each key one entry.
     */
    public final Pair<List<TrackRecordEntity>, HashMap<String, Long>> getHourTrackList2(long start, long end) throws SQLException {
        QueryBuilder<TrackRecordEntity, Long> qb = recordDao.queryBuilder();
        Where<TrackRecordEntity, Long> where = qb.where();
        where.and(
            where.ge("ts", Math.min(start, end)), where.le("ts", Math.max(start, end)),
            where.eq("ti_type", TrackRecordEntity.Type.LOCATION)
        );
        qb.groupBy("dayhour").having("MIN(ts)");
        qb.orderBy("ts", true); // ascending
        List<TrackRecordEntity> tracks = qb.query();

        qb = recordDao.queryBuilder();
        where = qb.where();
        where.and(
            where.ge("ts", Math.min(start, end)), where.le("ts", Math.max(start, end)),
            where.eq("ti_type", TrackRecordEntity.Type.BOATGOD_GAP)
        );
        qb.groupBy("dayhour").having("MIN(ts)");
        qb.orderBy("ts", true); // ascending
        HashMap<String, Long> gaps = new HashMap<>();
        for (TrackRecordEntity tg : qb.query())
            gaps.put(tg.dayHour, tg.id);

        return new Pair<>(tracks, gaps);
    }

	/**
	 * Async wrapper with the same rules as the hourly one: a null response skips the query, and
	 * failures are logged without a callback.
	 */
	public final void getTrackList(long start, long end, ParameterizedResponse<List<TrackRecordEntity>> response) {
        if (response == null)
            return;

        Utils.newThread(() -> {
            try {
                response.onComplete(getTrackList(start, end));
            } catch (Exception e) {
                Log.d("track", "getTrackList(" + start + ", " + end + ")", e);
            }
        });
	}

    public final List<TrackRecordEntity> getTrackList(long start, long end) throws SQLException {
        // get location records and gap records ordered by id
        QueryBuilder<TrackRecordEntity, Long> qb = recordDao.queryBuilder();
        Where<TrackRecordEntity, Long> where = qb.where();
        where.and(
            where.ge("ts", Math.min(start, end)), where.le("ts", Math.max(start, end)),
            where.in(
                "ti_type",
                TrackRecordEntity.Type.LOCATION,
                TrackRecordEntity.Type.BOATGOD_GAP
            )
        );
        // Sorted by primary key id rather than by ts, unlike the hourly queries.
        qb.orderBy("id", true);
        return qb.query();
    }

	/**
	 * Loads the LOCATION and BOATGOD_GAP records whose dayhour equals the given stamp, sorted by
	 * ts; errors are logged and the callback is skipped.
	 */
	public final void getTracksForHour(String dayHour, ParameterizedResponse<List<TrackRecordEntity>> response) {
        if (response == null)
            return;

        Utils.newThread(() -> {
            try {
                // get location records and gap records ordered by time
                QueryBuilder<TrackRecordEntity, Long> qb = recordDao.queryBuilder();
                Where<TrackRecordEntity, Long> where = qb.where();
                where.and(
                    where.eq("dayhour", dayHour),
                    where.in(
                        "ti_type",
                        TrackRecordEntity.Type.LOCATION,
                        TrackRecordEntity.Type.BOATGOD_GAP
                    )
                );
                qb.orderBy("ts", true);
                response.onComplete(qb.query());
            } catch (Exception e) {
                Log.d("track", "getTracksForHour(" + dayHour + ")", e);
            }
        });
    }
	
	public final long locationCountWithin(long start, long end) {
		try {
			// The type is passed as its ordinal in text form, so this raw query relies on ti_type
			// holding enum ordinals. Any failure yields 0.
			return recordDao.queryRawValue(
                "SELECT count(ts) FROM tracks WHERE ts >= ? AND ts <= ? AND ti_type = ?",
                "" + Math.min(start, end), "" + Math.max(start, end),
                "" + TrackRecordEntity.Type.LOCATION.ordinal()
            );
		} catch (Exception e) {
			return 0;
		}
	}

	// TODO: при вызове обсервавить наличие записей и ругнуться, если их нет
	public void saveTrack(String title, long tStart, long tEnd, ParameterizedResponse<TrackSaveEntity> response) {
        // Builds a summary for the range from the smaller to the larger time by scanning every
        // record in it, then inserts the summary and passes it to response. A failure anywhere is
        // logged and response gets null.
        Utils.newThread(() -> {
            try {
                TrackSaveEntity record = new TrackSaveEntity();
                record.title = title;
                record.timeCreated = System.currentTimeMillis();
                record.timeStart = Math.min(tStart, tEnd);
                record.timeEnd = Math.max(tStart, tEnd);
                record.length = 0;

                // cumulative bounding box
                BoundingBox box = null;
                // number of records to process
                long recCount = recordDao.queryRawValue(
                    "SELECT COUNT(ts) FROM tracks WHERE ts >= ? AND ts <= ?",
                    "" + record.timeStart, "" + record.timeEnd
                );
                // page size
                final long limit = 5000;
                // skip records count
                long skip = 0;
                // auxiliary - number of location points with nonzero speed
                int speedPoints = 0;
                // number of GPS speed records
                long gpsPoints = 0;
                // cumulative speed by GPS
                float cumulativeSpeed = 0;
                // max speed by GPS
                float maxSpeed = 0;
                // cumulative speed by equation
                float speedSum = 0;
                // max speed from equation
                float speedMax = 0;

                // auxiliary vars
                GeoPoint prevpos = null;
                long prevts = 0;

                // recCount counts records of all types in the range. It is taken once before the
                // loop, and pages of 5000 then walk offsets 0, 5000, 10000 and so on; for example,
                // 12000 records take three pages.
                while (skip < recCount) {
                    // get records page
                    QueryBuilder<TrackRecordEntity, Long> qb = recordDao.queryBuilder();
                    Where<TrackRecordEntity, Long> where = qb.where();
                    where.and(
                        where.ge("ts", record.timeStart),
                        where.le("ts", record.timeEnd)
                    );
                    qb.offset(skip).limit(limit);
                    List<TrackRecordEntity> recs = qb.query();
                    skip += limit;

                    // auxiliary - coords list for box creation
                    List<GeoPoint> coords = new ArrayList<>();

                    // prevpos and prevts live outside the page loop, so the segment from the last
                    // point of one page to the first point of the next is still measured.
                    for (TrackRecordEntity rec : recs) {
                        if (rec.type == TrackRecordEntity.Type.LOCATION) {
                            GeoPoint curpos = rec.getLocation();

                            if (curpos != null) {
                                if (prevpos != null) {
                                    float dx = (float)GeoUtils.distanceTo(prevpos, curpos);
                                    // ts is in milliseconds, so dx * 1e3 / dt below is distance
                                    // per second in GeoUtils.distanceTo units; for example, 10
                                    // units over 2000 ms gives 5.
                                    float dt = rec.ts - prevts;

                                    // cumulative route length
                                    record.length += dx;
                                    // speed between the two points
                                    float cspeed = dx * 1e3f / dt;
                                    // if speed passed filter
                                    if (cspeed > 0) {
                                        // increase speed sum value
                                        speedSum += cspeed;
                                        // increase points count
                                        speedPoints++;
                                    }
                                    // measure max value
                                    speedMax = Math.max(cspeed, speedMax);
                                }

                                prevts = rec.ts;
                                coords.add(curpos);
                                prevpos = curpos;
                            }
                        }
                        else if (rec.type == TrackRecordEntity.Type.SPEED) { // gps speed
                            // A null or non-positive speed adds nothing to the sum, but gpsPoints
                            // still counts it.
                            Float speed = rec.getFloatValue();

                            if (speed != null && speed > 0) {
                                // cumulative speed
                                cumulativeSpeed += speed;
                                // max speed
                                maxSpeed = Math.max(speed, maxSpeed);
                            }
                            // increase GPS points count
                            gpsPoints++;
                        }
                    }

                    // The box around this page's LOCATION points is merged into the running box,
                    // so the final box covers the whole range.
                    if (box == null)
                        box = new BoundingBox(coords);
                    else
                        box = box.extendBoundingBox(new BoundingBox(coords));
                }

                // Any SPEED record makes the GPS figures win, and their average divides by every
                // SPEED record: speeds 2, 0 and 4 give 6 / 3 = 2. Without SPEED records, the
                // position-based average divides only by segments with positive speed, while
                // speedMax considers every segment.
                if (gpsPoints > 0) {
                    record.avgSpeed = cumulativeSpeed / gpsPoints;
                    record.maxSpeed = maxSpeed;
                }
                else {
                    record.avgSpeed = speedSum / speedPoints;
                    record.maxSpeed = speedMax;
                }

                // When no page was read, as for an empty range, the bounds keep the entity's
                // defaults.
                if (box != null) {
                    record.minLat = box.getMinLatitude();
                    record.minLon = box.getMinLongitude();
                    record.maxLat = box.getMaxLatitude();
                    record.maxLon = box.getMaxLongitude();
                }

                // The summary row is inserted before response is called; the raw records are left
                // untouched.
                saveDao.create(record);
                response.onComplete(record);

            } catch (Exception e) {
                Log.d("track", "saveTrack", e);
                // The null callback is guarded so that an exception inside it stays within this
                // worker.
                try {
                    response.onComplete(null);
                } catch (Exception ignored) {}
            }
        });
	}
	
	/**
	 * Lists all saved tracks, oldest creation time first; errors are only logged and the callback
	 * is skipped.
	 */
	public void prepareTracksList(ParameterizedResponse<List<TrackSaveEntity>> response) {
        Utils.newThread(() -> {
            try {
                response.onComplete(
                    saveDao.queryBuilder().orderBy("time_created", true).query()
                );
            } catch (Exception e) {
                Log.d("app", "prepareTracksList", e);
            }
        });
	}
	
	/**
	 * Deletes through Utils.newThread, then runs then whether or not the delete failed; exceptions
	 * from then are ignored.
	 */
	public void deleteTrack(TrackSaveEntity record, Runnable then) {
        Utils.newThread(() -> {
            try {
                saveDao.delete(record);
            } catch (Exception e) {
                Log.d("app", "deleteTrack", e);
            }
            try {
                then.run();
            } catch (Exception ignored) {}
        });
	}
	
	/**
	 * createOrUpdate inserts a new row or updates the one with the same id; a failure is dropped
	 * silently and then still runs.
	 */
	public void updateTrack(TrackSaveEntity record, Runnable then) {
        Utils.newThread(() -> {
            try {
                saveDao.createOrUpdate(record);
            } catch (Exception ignored) {}
            try {
                then.run();
            } catch (Exception ignored) {}
        });
	}

	/**
	 * Checks only LOCATION and BOATGOD_GAP records within the saved track's time span. A null
	 * record throws before any query is made, and that exception is ignored, so then is not
	 * called.
	 */
	public void trackNotEmpty(TrackSaveEntity record, ParameterizedResponse<Boolean> then) {
		try {
			intervalNotEmpty(record.timeStart, record.timeEnd, true, then);
		} catch (Exception ignored) {}
	}

	/**
	 * Counts the records between the two times, inclusive and in either order, optionally limited
	 * to LOCATION and BOATGOD_GAP. then receives true when the count is zero, that is, when the
	 * interval holds no matching record; errors skip the callback.
	 */
	public void intervalNotEmpty(long start, long end, boolean filterRecords, ParameterizedResponse<Boolean> then) {
        Utils.newThread(() -> {
            try {
                QueryBuilder<TrackRecordEntity, Long> qb = recordDao.queryBuilder();
                Where<TrackRecordEntity, Long> where = qb.where();

                if (filterRecords)
                    where.and(
                        where.between("ts", Math.min(start, end), Math.max(start, end)),
                        where.in(
                            "ti_type",
                            TrackRecordEntity.Type.LOCATION,
                            TrackRecordEntity.Type.BOATGOD_GAP
                        )
                    );
                else
                    where.between("ts", Math.min(start, end), Math.max(start, end));

                then.onComplete(qb.countOf() == 0);
            } catch (Exception e) {
                Log.d("app", "intervalNotEmpty", e);
            }
        });
	}

	private GeoPoint locationForTs(long ts) {
		try {
			QueryBuilder<TrackRecordEntity, Long> qb = recordDao.queryBuilder();
			Where<TrackRecordEntity, Long> where = qb.where();
			where.and(
				where.eq("ts", ts),
				where.eq("ti_type", TrackRecordEntity.Type.LOCATION)
			);
			// queryForFirst returns null when no LOCATION record has exactly this ts, and the
			// resulting exception is caught, so both a miss and a query error give null.
			return qb.queryForFirst().getLocation();
		} catch (Exception e) {
		    return null; // silent
        }
	}
	
	/**
	 * Puts formatted text about a saved track into an Intent's extras and pairs it with the
	 * track's bounding box widened by extendMargin. The start and end positions must be LOCATION
	 * records at exactly timeStart and timeEnd; if either is missing, or on any exception, then is
	 * not called. Dates use the default locale and time zone, unlike the UTC sdfDay.
	 */
	public void prepareTrackShareIntent(TrackSaveEntity rec, ParameterizedResponse<Pair<Intent, BoundingBox>> then) {
        Utils.newThread(() -> {
            try {
                // start location
                GeoPoint start = locationForTs(rec.timeStart);
                // end location
                GeoPoint end = locationForTs(rec.timeEnd);
                // check locations
                if (start == null || end == null)
                    return;
                // create intent
                Intent i = new Intent();
                // locale
                Locale loc = Locale.getDefault();
                // time format
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm", loc);
                // time start
                i.putExtra("start_time", sdf.format(new Date(rec.timeStart)));
                // time end
                i.putExtra("end_time", sdf.format(new Date(rec.timeEnd)));
                // start location
                i.putExtra("start_pos", CoordsFormatter.asDegrees(start));
                // end location
                i.putExtra("end_pos", CoordsFormatter.asDegrees(end));
                // name
                i.putExtra("title", rec.title);
                // create time
                i.putExtra("create_time", sdf.format(new Date(rec.timeCreated)));
                // average and max speed
                i.putExtra("speed",
                    // avg speed
                    String.format(
                        loc, "Avg: %.1f kt", GeoUtils.toKt(rec.avgSpeed)
                    )
                    + ", "
                    + // max speed
                    String.format(
                        loc, "Max: %.1f kt", GeoUtils.toKt(rec.maxSpeed)
                    )

                );
                // length
                i.putExtra("length",
                    String.format(
                        loc, "Length: %.0f nm", GeoUtils.toNm(rec.length)
                    )
                );

                // return result
                then.onComplete(new Pair<>(i, rec.getBoundingBox().extendMargin(1.16f)));

            } catch (Exception ignored) {}
        });
	}
	
	/**
	 * Get latest records of each type matching preceding ts
	 * @param ts
	 * @param then
	 */
	public void latestRecordsBefore(long ts, ParameterizedResponse<TrackRecordEntity> then) throws SQLException {
        // Runs on the caller's thread. Among records at or before ts, grouping by type calls then
        // once per ti_type value present, and HAVING MAX(ts) drops any group whose largest ts is
        // zero.
        QueryBuilder<TrackRecordEntity, Long> qb = recordDao.queryBuilder();
        qb.where().le("ts", ts); // less or equal ts
        qb.groupBy("ti_type").having("MAX(ts)"); // grouping by type
        for (TrackRecordEntity rec : qb.query())
            then.onComplete(rec);
	}

	/**
	 * Runs on the caller's thread and streams every record with start <= ts <= end to then, in
	 * pages of 1000. The bounds are not swapped, so start > end gives a zero count and no calls.
	 * The count is taken once, so 2500 records mean offsets 0, 1000 and 2000.
	 */
	public void traverseRecords(long start, long end, ParameterizedResponse<TrackRecordEntity> then) throws SQLException{
	    // number of all records matching the condition
        long count = recordDao.queryRawValue(
            "SELECT COUNT(ts) FROM tracks WHERE ts >= ? AND ts <= ?",
            "" + start, "" + end
        );
            final long limit = 1000; // page size
        long skip = 0; // skip offset
        while (skip < count) {
            QueryBuilder<TrackRecordEntity, Long> qb = recordDao.queryBuilder();
            Where<TrackRecordEntity, Long> where = qb.where();
            where.and(
                where.ge("ts", start),
                where.le("ts", end)
            );
            qb.offset(skip).limit(limit);
            skip +=limit;
            for (TrackRecordEntity rec : qb.query())
                then.onComplete(rec);
        }
    }

	/**
	 * Delivers the location of the LOCATION record with the largest ts, or null when there is no
	 * such record or the query fails.
	 */
	public void getLatestPosition(ParameterizedResponse<GeoPoint> response) {
        Utils.newThread(() -> {
            try {
                QueryBuilder<TrackRecordEntity, Long> qb = recordDao.queryBuilder();
                qb.where().eq("ti_type", TrackRecordEntity.Type.LOCATION);
                qb.orderBy("ts", false).limit(1L);

                TrackRecordEntity record = qb.queryForFirst();

                response.onComplete(record != null ? record.getLocation() : null);
            } catch (Exception e) {
                Log.d("track", "getLatestPositionAndBoundingBox", e);
                response.onComplete(null);
            }
        });
	}

    /**
     * Delivers one page of all records sorted by ts, together with the total record count across
     * all types; on failure it delivers (0, empty list) instead.
     */
    public void getTrackRecords(
        long skip, long limit,
        ParameterizedResponse<Pair<Long, List<TrackRecordEntity>>> response
    ) {
        Utils.newThread(() -> {
            try {
                QueryBuilder qb = recordDao.queryBuilder();
                qb.orderBy("ts", true);
                qb.offset(skip);
                qb.limit(limit);
                response.onComplete(
                    new Pair<>(
                        recordDao.queryBuilder().countOf(),
                        qb.query()
                    )
                );
            } catch (Exception e) {
                Log.d("track", "getTrackRecords(" + skip + ", " + limit + ")", e);
                response.onComplete(
                    new Pair<>(0L, Collections.emptyList())
                );
            }
        });
    }

	// region таймкод: День-час
	private final SimpleDateFormat sdfDay = new SimpleDateFormat("yyyyMMddHH", Locale.getDefault());
	// endregion

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
    }

    /**
     * Like onCreate above, this is empty, so moving between schema versions leaves the tables as
     * they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int i, int i1) {

    }

	// not implemented: the response is never called
	public void prepareTrackShareText(TrackSaveEntity rec, ParameterizedResponse<String> then) {
	}
}
