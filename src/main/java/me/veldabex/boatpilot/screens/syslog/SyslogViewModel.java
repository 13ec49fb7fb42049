/*
 * Loads system log entries into a paged list, filtered by settings kept in shared preferences.
 * obtainLogRecords copies the saved filter (start timestamp, level, exact-level flag) into fields.
 * It then builds a PagedList over a SyslogDataSource that is given this view model, and posts the
 * list to pagedList. obtainRecordsRange queries the log DAO using those fields, so the filter only
 * takes effect once obtainLogRecords has run.
 */
package me.veldabex.boatpilot.screens.syslog;

import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.paging.PagedList;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.core.domain.entity.LogEntry;
import me.veldabex.boatpilot.core.domain.util.MainThreadExecutor;
import me.veldabex.boatpilot.core.helpers.Syslog;

public class SyslogViewModel extends ViewModel {

    /**
     * Placeholders are off, so the list only grows as pages of 10 entries arrive and its size is
     * not the total row count.
     */
    private final PagedList.Config plconfig = new PagedList.Config.Builder()
            .setEnablePlaceholders(false)
            .setPageSize(10)
            .build();

    final Dao<LogEntry, Long> logDao;
    private boolean onlyThisLevel;
    private int logLevel;
    private long fromDate;

    public SyslogViewModel() {

        logDao = Syslog.getLogDao();
    }

    public final MutableLiveData<PagedList<LogEntry>> pagedList = new MutableLiveData<PagedList<LogEntry>>();
    public final MutableLiveData<Boolean> empty = new MutableLiveData<Boolean>();

    /**
     * Every call creates a new data source and a new single-thread fetch executor. With no saved
     * settings the filter starts at timestamp 0, uses level INFO and matches that level or higher.
     */
    public void obtainLogRecords() {
        SharedPreferences preferences = Boatpilot.applicationComponent().preferences();
        fromDate = preferences.getLong("SyslogFilterDialog.FROM_DATE", 0);
        onlyThisLevel = preferences.getBoolean("SyslogFilterDialog.ONLY_THIS_LEVEL", false);
        logLevel = preferences.getInt("SyslogFilterDialog.LOG_LEVEL", Log.INFO);
        SyslogDataSource dataSource = new SyslogDataSource(this);
        PagedList pagedList = new PagedList.Builder(dataSource, plconfig)
                .setFetchExecutor(Executors.newSingleThreadExecutor())
                .setNotifyExecutor(new MainThreadExecutor())
                .build();
        // postValue lets this be called from any thread; observers receive the new list on the
        // main thread.
        this.pagedList.postValue(pagedList);
    }

    /**
     * Fetches one window of rows ordered by ts ascending, skipping startIndex rows and taking at
     * most loadSize. For example, startIndex 20 and loadSize 10 yield the 21st to 30th matching
     * rows. A row matches when its ts is at least fromDate and its error_level passes the level
     * test below.
     */
    public void obtainRecordsRange(int startIndex, int loadSize, @NonNull ResultCallback callback)  {
        try {
            QueryBuilder<LogEntry, Long> queryBuilder = logDao.queryBuilder();
            queryBuilder
                    .limit((long) loadSize)
                    .offset((long) startIndex)
                    .orderBy("ts", true);
            Where<LogEntry, Long> where = queryBuilder.where();
            where.ge("ts", fromDate)
                    .and();
            // With the flag set, only rows of exactly logLevel match; otherwise logLevel and every
            // higher value match.
            if (onlyThisLevel) {
                where.eq("error_level", logLevel);
            } else {
                where.ge("error_level", logLevel);
            }
            List<LogEntry> logEntryList = where.query();
            callback.onResult(logEntryList);
        } catch (Exception e) {
            Log.d("app","obtainRecordsRange(" + startIndex + ", " + loadSize + ", ...)", e);
            // On any query failure the error is logged and an empty list is delivered, so the
            // callback is still called once.
            callback.onResult(Collections.<LogEntry>emptyList());
        }

    }

    /**
     * Receives the records of a queried range.
     */
    public interface ResultCallback {

        /**
         * Result
         * @param resultList list of log entries
         */
        void onResult(List<LogEntry> resultList);

    }

}
