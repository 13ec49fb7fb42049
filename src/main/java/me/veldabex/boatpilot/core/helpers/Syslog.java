/*
 * Queues log entries in memory and lets a background thread write them to an ORMLite-backed table,
 * trimming that table to about MAX_LOG_RECORDS rows. init builds the instance, which opens the DAO
 * and then starts the thread. The static level methods clamp the level and enqueue through msg.
 * Everything is gated by isEnabled, which returns false here, so msg adds nothing, getLogDao
 * returns null and the thread's run ends at once.
 */
package me.veldabex.boatpilot.core.helpers;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;

import java.util.ArrayDeque;
import java.util.Queue;

import me.veldabex.boatpilot.Configuration;
import me.veldabex.boatpilot.core.domain.SyslogDbHelper;
import me.veldabex.boatpilot.core.domain.entity.LogEntry;

@SuppressWarnings("WeakerAccess")
public class Syslog {

    private static Syslog _inst;

    private final SyslogDbHelper dbHelper;
    private final Dao<LogEntry, Long> logDao;

    /**
     * Upper bound used by maintain; rows older than the 10001st newest are deleted.
     */
    private final int    MAX_LOG_RECORDS   = 10000;
    private final int    MAINTAIN_FREQUENCY = 1000; // run maintain once per this many queue loop iterations
    private final Thread queueThread;
    private final Queue<LogEntry> queue = new ArrayDeque<>();

    /**
     * Starts at 0, so maintain trims on the first loop pass and then once every 1000 passes.
     */
    private int countBeforeMaintain = 0;



    private Syslog(Context ctx, Configuration config) {

        // Created before the DAO but started only at the end of the constructor, so the thread
        // sees logDao already assigned.
        queueThread = new Thread(new Runnable() {
            @Override
            public void run() {

                if (isEnabled()) {

                    try {
                        for (; ; ) {//noinspection InfiniteLoopStatement,InfiniteLoopStatement
                            // Takes one entry per pass; an empty queue makes the thread sleep 5
                            // seconds before polling again, so an entry may wait up to that long.
                            LogEntry item = queue.poll();
                            if (item != null) {
                                try {
                                    // A failed write drops the entry silently.
                                    logDao.createIfNotExists(item);
                                } catch (Exception ignored) {
                                }
                            } else {
                                // An interrupt during this sleep ends the loop and the thread.
                                Thread.sleep(5000);
                            }

                            // Called on every pass, whether an entry was written or not; the
                            // countdown inside decides whether trimming actually runs.
                            maintain();
                        }
                    } catch (InterruptedException ignored) {
                    }
                }
            }
        });

        dbHelper = new SyslogDbHelper(ctx, config);
        Dao<LogEntry, Long> _dao;
        try {
            _dao = DaoManager.createDao(dbHelper.getConnectionSource(), LogEntry.class);
        } catch (Exception ex) {
            Log.d("syslog", "Syslog()", ex);
            // Left null on failure; the worker and maintain then get exceptions, which they ignore
            // or log.
            _dao = null;
        }
        logDao = _dao;

        queueThread.start();
    }

    private void maintain() {

        // Pre-decrement countdown, giving 1000 passes between trims.
        if (--countBeforeMaintain <= 0) {

            try {

                long count = logDao.countOf();
                // For example, with 10500 rows the offset-10000 query returns the timestamp of the
                // 10001st newest row, and rows strictly older are removed. Rows sharing that
                // timestamp survive, so slightly more than 10000 rows may remain.
                if(count - MAX_LOG_RECORDS > 0) {

                    String minTs = logDao.queryRaw("SELECT ts FROM visual_log ORDER BY ts DESC LIMIT ?, 1", String.valueOf(MAX_LOG_RECORDS))
                            .getResults().get(0)[0];

                    logDao.queryRaw("DELETE FROM visual_log WHERE ts < ?", minTs);
                }
            } catch (Exception ex) {
                Log.d("syslog", "maintain()", ex);
            }

            // Reset even after a failure, so a failed trim is retried only after another 1000
            // passes.
            countBeforeMaintain = MAINTAIN_FREQUENCY;
        }
    }

    /**
     * Must run before any logging while logging is enabled, because msg reaches the queue through
     * the instance.
     */
    public static void init(Context ctx, Configuration config) {
        _inst = new Syslog(ctx, config);
    }

    private static final Syslog inst() {
        return _inst;
    }


    public static final void v(String text) {
        v(text, null);
    }

    public static final void v(String text, Throwable cause) {
        msg(Log.VERBOSE, text, cause);
    }


    public static final void d(String text) {
        d(text, null);
    }
    public static final void d(String text, Throwable cause) {
        msg(Log.DEBUG, text, cause);
    }


    public static final void i(String text) {
        i(text, null);
    }
    public static final void i(String text, Throwable cause) {
        msg(Log.INFO, text, cause);
    }


    public static final void w(String text) {
        w(text, null);
    }
    public static final void w(String text, Throwable cause) {
        msg(Log.WARN, text, cause);
    }


    public static final void e(String text) {
        e(text, null);
    }
    public static final void e(String text, Throwable cause) {
        msg(Log.ERROR, text, cause);
    }


    public static final void msg(int level, String text, Throwable cause) {
        msg(level, text, Log.getStackTraceString(cause));
    }

    public static final void msg(int level, String text, String cause) {
        if(isEnabled()) {

            LogEntry e = new LogEntry();
            // Clamps the level into 2..7, the range of Android's Log constants from VERBOSE to
            // ASSERT; for example, 0 becomes 2 and 9 becomes 7.
            e.errorLevel = level < 2 ? 2 : level;
            e.errorLevel = e.errorLevel > 7 ? 7 : e.errorLevel;
            e.ts = System.currentTimeMillis();
            e.text = text;
            e.errorCause = cause;

            // Only enqueues; the worker thread writes the row later.
            inst().queue.add(e);
        }
    }

    public static final Dao<LogEntry, Long> getLogDao() {

        return isEnabled() ? inst().logDao : null;
    }

    public static final boolean isEnabled() {

        return false;
    }
}
