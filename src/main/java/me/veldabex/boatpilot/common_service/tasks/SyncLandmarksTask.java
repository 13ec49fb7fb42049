/*
 * Uploads locally created landmarks that are not yet synced, then downloads landmark changes for
 * every downloaded map, and reports the outcome as an in-app and a system notification. execute
 * runs only once the next-launch time in service preferences has passed. A full success pushes
 * that time five minutes ahead, and any exception sets it to now, so the next launch retries. The
 * result code moves forward phase by phase, so an exception leaves it naming the phase that
 * failed. forceLaunch clears the time so the next execute runs at once.
 */
package me.veldabex.boatpilot.common_service.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.common_service.Data;
import me.veldabex.boatpilot.common_service.misc.BaseServiceTask;
import me.veldabex.boatpilot.common_service.misc.CommonServiceController;
import me.veldabex.boatpilot.common_service.misc.StaticNotification;
import me.veldabex.boatpilot.common_service.misc.shared.ServiceEvent;
import me.veldabex.boatpilot.core.domain.SearchIndexer;
import me.veldabex.boatpilot.core.domain.dao.LandmarkDao;
import me.veldabex.boatpilot.core.domain.dao.PhotoBlobDao;
import me.veldabex.boatpilot.core.domain.dao.PhotoDao;
import me.veldabex.boatpilot.core.domain.entity.Landmark;
import me.veldabex.boatpilot.core.domain.entity.MapEntity;
import me.veldabex.boatpilot.core.domain.entity.Notification;
import me.veldabex.boatpilot.core.domain.entity.Photo;
import me.veldabex.boatpilot.core.domain.entity.PhotoBlob;
import me.veldabex.boatpilot.core.helpers.MapsRepository;
import me.veldabex.boatpilot.sync.retro.BoatpilotAPI;

import retrofit2.Response;

public class SyncLandmarksTask extends BaseServiceTask {
	private static String TAG = "BoatpilotCommonService";
	/**
	 * Epoch millis before which execute does nothing; a missing key reads as 0, so the first
	 * launch always syncs.
	 */
	public static String CFG_NEXT_LAUNCH_AFTER  = SyncLandmarksTask.class.getName() + ".CFG_NEXT_LAUNCH_AFTER";
	/**
	 * Holds the previous result code, so the same outcome repeated with nothing changed does not
	 * notify again.
	 */
	public static String CFG_LAST_SYNC_RESULT = SyncLandmarksTask.class.getName() + ".CFG_LAST_SYNC_RESULT";

	private static long SUCCESS_UPDATE_INTERVAL = 1000 * 60 * 5; // 5 minutes
	public static final long LAUNCH_INTERVAL = 1000 * 60; // 1 minute

	/**
	 * These values are persisted under CFG_LAST_SYNC_RESULT, so renumbering them makes the stored
	 * value mismatch once and triggers one extra notification.
	 */
	private final int SYNC_WITH_POST_ERRORS = 1;
	private final int SYNC_WITH_SYNC_ERRORS = 2;
	private final int SYNC_WITH_SUCCESS_ZERO = 3;
	private final int SYNC_WITH_SUCCESS_NONZERO = 4;

	private final CommonServiceController serviceController;
	private final LandmarkDao landmarkDao;
	private final PhotoDao photoDao;
	private final PhotoBlobDao photoBlobDao;
	private final BoatpilotAPI boatpilotApi;
	private SharedPreferences preferences;

	/**
	 * Every dependency comes from the Data singleton, which must be fully initialised before this
	 * task is built.
	 */
	public SyncLandmarksTask() {
		landmarkDao = Data.getInstance().landmarksDBHelper.getLandmarkDao();
		photoDao = Data.getInstance().landmarksDBHelper.getPhotoDao();
		photoBlobDao = Data.getInstance().mediaDbHelper.getPhotoblobDao();
		preferences = Data.getInstance().servicePreferences;
		boatpilotApi = Data.getInstance().boatpilotApi;
		serviceController = Data.getInstance().serviceController;
	}

	@Override
	public void execute() {
		if(preferences.getLong(CFG_NEXT_LAUNCH_AFTER, 0) < System.currentTimeMillis()) {
			int changedCount = 0;
			// The default applies if postUpdates throws. Posting is skipped when not signed in,
			// and that still counts as passing the post phase.
			int result = SYNC_WITH_POST_ERRORS;
			try {
				if(Data.getInstance().isFirebaseSignedIn()) changedCount += postUpdates();
				// From here an exception from getUpdates leaves SYNC_WITH_SYNC_ERRORS, and
				// changedCount keeps only the posted count because the += never completes.
				result = SYNC_WITH_SYNC_ERRORS;
				changedCount += getUpdates();
				result = changedCount > 0 ? SYNC_WITH_SUCCESS_NONZERO : SYNC_WITH_SUCCESS_ZERO;
				// Reached only when both phases finish without throwing.
				preferences.edit().putLong(CFG_NEXT_LAUNCH_AFTER, System.currentTimeMillis() + SUCCESS_UPDATE_INTERVAL).apply();
			} catch(Exception e) {
				// Error occurred, retry on the next launch
				preferences.edit().
						putLong(CFG_NEXT_LAUNCH_AFTER, System.currentTimeMillis()).
						apply();
				Log.e("test", "SyncLandmarksTask.execute()", e);
			}
			// This also runs after a failure, so landmarks already written by postUpdates still
			// cause a cache invalidation and an update event.
			if(changedCount > 0) {
				landmarkDao.invalidate();
				serviceController.serviceEvent(ServiceEvent.Type.LANDMARKS_UPDATED);
			}
			// Example: two runs in a row that both end in SUCCESS_ZERO; the second finds 3 stored,
			// equal to result, with changedCount 0, so it publishes nothing.
			if(preferences.getInt(CFG_LAST_SYNC_RESULT, -1) != result || changedCount > 0) {
				// Publish notification
				Context c = Data.getInstance().context;
				Notification.Type type = null;
				String title = null, text = null;
				switch (result) {
					case SYNC_WITH_POST_ERRORS:
						title = c.getString(R.string.sync_result_failed_title);
						text = c.getString(R.string.sync_result_post_failed_text);
						type = Notification.Type.NEGATIVE;
						break;
					case SYNC_WITH_SYNC_ERRORS:
						title = c.getString(R.string.sync_result_failed_title);
						text = c.getString(R.string.sync_result_get_failed_text);
						type = Notification.Type.NEGATIVE;
						break;
					case SYNC_WITH_SUCCESS_ZERO:
						title = c.getString(R.string.sync_result_success_title);
						text = c.getString(R.string.sync_result_success_zero);
						type = Notification.Type.POSITIVE;
						break;
					case SYNC_WITH_SUCCESS_NONZERO:
						title = c.getString(R.string.sync_result_success_title);
						text = c.getString(R.string.sync_result_success_nonzero).replace("{{count}}", "" + changedCount);
						type = Notification.Type.POSITIVE;
						break;
				}
				Data.getInstance().notifications.post(System.currentTimeMillis(), type, title, text);
				// The fixed id 39999 makes each sync result replace the previous system
				// notification, while rejections below take fresh ids and stack.
				Data.getInstance().staticNotification.publish(StaticNotification.Channel.EVENTS,
						39999, title, text, 0, "boatpilot://map");
				preferences.edit().putInt(CFG_LAST_SYNC_RESULT, result).apply();
			}
		}
		// Reports success even when skipped or failed, because retries are driven by the
		// next-launch time, not by finish.
		finish(true);
	}

	/**
	 * PUTs each unsynced landmark. A 2xx response stores the server's copy marked synced and
	 * counts it. A 400 deletes the landmark and its photos locally and notifies with the server's
	 * error text. Any other code leaves it unsynced for the next run. An IOException aborts the
	 * remaining landmarks and propagates.
	 */
	private int postUpdates() throws IOException {
		int count = 0;
		for (Landmark l : landmarkDao.getUnsynced()) {
			Response<Landmark> result = boatpilotApi.putLandmark_c(l, l.getId()).execute();
			if(result.isSuccessful()) {
				// The server's returned body replaces the local object, so the saved row reflects
				// the server's fields.
				l = result.body();
				l.setSynced(true);
				landmarkDao.createOrUpdate(l);
				count++;
				/* If status code is 400 (landmark was rejected), automatically delete it from DB and
				 * publish notification
				 */
			} else if(result.code() == 400) {
				deleteLandmarkWithPhotos(l);
				String cause = result.errorBody().string();
				String text = "Landmark <" + l.getTitle() + "> rejected with cause <" + cause + ">.";
				Data.getInstance().notifications.post(System.currentTimeMillis(), Notification.Type.NEGATIVE,
						"Landmark rejected", text);
				Data.getInstance().staticNotification.publish(StaticNotification.Channel.EVENTS,
						Data.getInstance().staticNotification.nextFreeNotificationId(), "Landmark rejected", text, 0,
						"boatpilot://map");
			}
		}
		return count;
	}

	/**
	 * Each photo's blob is looked up through the photo before the photo row is deleted, and the
	 * landmark goes last.
	 */
	private void deleteLandmarkWithPhotos(Landmark landmark) {
		for (Photo photo : photoDao.getPhotoForLandmark(landmark)) {
			PhotoBlob blob = photoBlobDao.getBlob(photo);
			if(blob != null)
				photoBlobDao.delete(blob);
			photoDao.delete(photo);
		}
		landmarkDao.delete(landmark);
	}

	/**
	 * For each DOWNLOADED map, requests landmarks newer than the last stored revision for that map
	 * and writes them in one batch. A non-2xx response throws and stops the remaining maps, but
	 * maps already written stay written. A SQLException in a batch is only logged. Returns the
	 * number of landmarks written and passes their ids to the search indexer.
	 */
	private int getUpdates() throws Exception {
		// These are final holders because the batch lambda cannot assign captured locals.
		final AtomicInteger syncedCount = new AtomicInteger(0);
		final ArrayList<String> list = new ArrayList<>();
		final List<MapEntity> availableMaps = MapsRepository.getInstance().getMaps();
		for (final MapEntity map : MapsRepository.getMapsByStatus(availableMaps, MapEntity.Status.DOWNLOADED)) {
			Response<List<Landmark>> result =
					boatpilotApi.getLandmarks_c(landmarkDao.getLastRevision(map.id), map.id).execute();
			if(result.isSuccessful()) {
				final List<Landmark> landmarks = result.body();
				try {
					landmarkDao.callBatchTasks(() -> {
						for (Landmark l : landmarks) {
							l.setSynced(true);
							list.add(l.getId());
							landmarkDao.createOrUpdate(l);
							syncedCount.incrementAndGet();
							Log.d(TAG, "Landmark id: " + l.getId() + ", title: " + l.getTitle() + " SYNCED");
						}
						return null;
					});
				} catch (SQLException e) {
					Log.e(TAG, "getUpdates()", e);
				}
			} else {
				throw new Exception("Unable to sync due to error: " + result.code() + ", " + result.errorBody().string());
			}
		}
		// The indexer is called only when at least one landmark arrived.
		if(!list.isEmpty())
			SearchIndexer.getInstance().makeIndexForUpdatedLandmarks(list);
		return syncedCount.get();
	}

	public static final void forceLaunch() {
		// commit() is used rather than apply(), so the removal is written before this returns.
		Data.getInstance().servicePreferences.edit().remove(CFG_NEXT_LAUNCH_AFTER).commit();
	}
}
