/*
 * Holds the paged notification list and an empty flag as LiveData for the fragment.
 * obtainNotifications runs on a new thread. It stores the highest notification id in lastId, then
 * builds a PagedList over a fresh NotificationsDataSource and posts it. Pages are then fetched
 * through obtainRange on the list's single fetch thread, and results are delivered on the main
 * thread. Because lastId is a snapshot, rows inserted later stay out of the current list and
 * cannot shift its offsets until the next rebuild.
 */
package me.veldabex.boatpilot.screens.notifications;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.paging.PagedList;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import me.veldabex.boatpilot.core.domain.dao.NotificationDao;
import me.veldabex.boatpilot.core.domain.entity.Notification;
import me.veldabex.boatpilot.core.domain.util.MainThreadExecutor;

public class NotificationsViewModel extends ViewModel {
    /**
     * Pages of 10 with placeholders off. The builder's default initial load hint is three pages,
     * which is 30 rows.
     */
    private final PagedList.Config plconfig = new PagedList.Config.Builder().setEnablePlaceholders(false).setPageSize(10).build();
    public final MutableLiveData<PagedList<Notification>> pagedList = new MutableLiveData<>();
    public final MutableLiveData<Boolean> empty = new MutableLiveData<>();
    private final Dao<Notification, Long> dao = NotificationDao.get();
    /**
     * Upper bound on ids shown. It stays 0 until a rebuild succeeds, and then only ids at or below
     * 0 would match.
     */
    private long lastId = 0;

    public void obtainNotifications() {
        new Thread(()-> {
            try {
                // Descending id order with limit 1 gives the newest id. The list is built only
                // after this succeeds.
                lastId = dao.queryBuilder().limit(1L).orderBy("id", false).queryForFirst().id;
                NotificationsDataSource dataSource = new NotificationsDataSource(this);
                PagedList<Notification> pagedList0 = new PagedList.Builder<>(dataSource, plconfig)
                        .setFetchExecutor(Executors.newSingleThreadExecutor())
                        .setNotifyExecutor(new MainThreadExecutor())
                        .build();
                pagedList.postValue(pagedList0);
            } catch (Exception ignored) {}
        }).start();
    }

    public void obtainRange(int offset, int count, ResultCallback callback) {
        try {
            QueryBuilder<Notification, Long> builder = dao.queryBuilder();
            // Newest timestamp first. For example, offset 10 with count 10 returns the 11th to
            // 20th newest rows with id at or below lastId.
            builder.limit((long) count).offset((long) offset).orderBy("ts", false);
            Where<Notification, Long> where = builder.where();
            where.le("id", lastId);
            callback.onResult(where.query());
        } catch (Exception ex) {
            Log.d("app", "NotificationsViewModel.obtainRange(" + offset + ", " + count + ", ...)", ex);
            // Any query failure yields an empty page. On the initial load, that sets empty to
            // true.
            callback.onResult(Collections.emptyList());
        }
    }

    public interface ResultCallback {
        void onResult(List<Notification> data);
    }
}
