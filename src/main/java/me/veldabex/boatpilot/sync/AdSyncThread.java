/*
 * Uploads locally stored ad events to the server on a background thread and then removes them from
 * local storage. run() delegates to post(), which reads the unsynced events, sends them in one
 * request and blocks until that request finishes. Only after the request succeeds does it mark and
 * delete events through DAO batch calls. Failures of the request or the deletion are reported to
 * Crashlytics, and anything else thrown out of post() is swallowed, so the thread simply ends.
 */
package me.veldabex.boatpilot.sync;

import android.database.sqlite.SQLiteDiskIOException;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.reactivex.Observable;

import java.util.List;

import me.veldabex.boatpilot.core.domain.dao.AdEventDao;
import me.veldabex.boatpilot.core.domain.entity.AdEvent;
import me.veldabex.boatpilot.sync.retro.BoatpilotAPI;

public class AdSyncThread extends Thread {
    /**
     * Upper bound on how many items one buffered group, and so one callBatchTasks call, holds.
     */
    private static final int MAX_AD_TRANSACTION_SIZE = 500;
    private final AdEventDao ads;
    private final BoatpilotAPI api;

    public AdSyncThread(AdEventDao ads, BoatpilotAPI api) {
        this.ads = ads;
        this.api = api;
    }

    @Override
    public void run() {
        try {
            post();
        } catch (Throwable t) {
            //ignore
        }
    }

    private void post() {
        try {
            List<AdEvent> unsynced = ads.getUnsynced();
            // With nothing unsynced, no request is made and nothing is deleted.
            if (unsynced.size() > 0) {
                try {
                    // await() blocks this thread until the Completable finishes and throws if it
                    // fails, so the deletion below only runs after a successful upload.
                    api.postAdEvents(unsynced).await();

                    Observable.fromIterable(ads)
                            .buffer(MAX_AD_TRANSACTION_SIZE)
                            .subscribe(batch ->
                                            ads.callBatchTasks(() -> {
                                                for (AdEvent adEvent : unsynced) {
                                                    adEvent.setSynced(true);
                                                    ads.delete(adEvent);
                                                }
                                                return null;
                                                }),
                                    error -> FirebaseCrashlytics.getInstance().recordException(error));

                } catch (Throwable t) {
                    FirebaseCrashlytics.getInstance().recordException(t);
                }
            }
        } catch (SQLiteDiskIOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

}
