/*
 * Pulls area reports changed since a stored update date from the server's paged JSON, 100 per
 * page. Rejected reports are deleted locally and approved ones are saved, then an event is sent if
 * any rows changed. It runs only for a signed-in user and only after the next-launch time has
 * passed. getUpdates swallows its own errors, so a signed-in run nearly always advances the time
 * by five minutes. A signed-out run leaves the time unchanged and is checked again on every
 * launch.
 */
package me.veldabex.boatpilot.common_service.tasks;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import me.veldabex.boatpilot.common_service.Data;
import me.veldabex.boatpilot.common_service.misc.BaseServiceTask;
import me.veldabex.boatpilot.common_service.misc.shared.ServiceEvent;
import me.veldabex.boatpilot.core.domain.dao.PolyreportDao;
import me.veldabex.boatpilot.core.domain.entity.Polyreport;
import me.veldabex.boatpilot.sync.retro.BoatpilotAPI;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class SyncPolyreportTask extends BaseServiceTask {

	private static String TAG = "BoatpilotCommonService";
	private String CFG_NEXT_LAUNCH_AFTER = getClass().getName() + ".CFG_NEXT_LAUNCH_AFTER";
	private static long SUCCESS_UPDATE_INTERVAL = 1000 * 60 * 5; // 5 minutes
	/**
	 * Cursor of the latest updatedAt seen; each request asks only for reports changed after it.
	 */
	private static final String LAST_UPDATE_DATE = SyncPolyreportTask.class.getName() + ".LAST_UPDATE_DATE";
	public static final long LAUNCH_INTERVAL = 1000 * 60; // 1 minute

	private SharedPreferences preferences;
	private final BoatpilotAPI boatpilotApi;
	private final PolyreportDao polyreportDao;
	private static final int PAGE_SIZE = 100;

	public SyncPolyreportTask() {
		preferences = Data.getInstance().servicePreferences;
		boatpilotApi = Data.getInstance().boatpilotApi;
		polyreportDao = Data.getInstance().localDbHelper.getPolyreportDao();
	}

	@Override
	public void execute() {
		if(preferences.getLong(CFG_NEXT_LAUNCH_AFTER, 0) < System.currentTimeMillis()) try {
			if(Data.getInstance().isFirebaseSignedIn()) {
				getUpdates();
				preferences.edit().putLong(CFG_NEXT_LAUNCH_AFTER, System.currentTimeMillis() + SUCCESS_UPDATE_INTERVAL).
						apply();
			}
		} catch(Exception e) {

		}
		finish(true);
	}


	private void getUpdates() {
		int changeCount = 0;
		try {
			// The stored cursor wins, and the database's latest date is used only until a cursor
			// has been saved.
			String lastRevision = preferences.getString(LAST_UPDATE_DATE, polyreportDao.getLastUpdatedDate());
			String maxUpdatedDate = lastRevision;
			int offset = 0;
			// Sentinel marking that the total has not yet been read; it is taken from the first
			// page's "count" only. Example: count 250 gives offsets 0, 100 and 200, then 300 ends
			// the loop.
			int totalCount = Integer.MAX_VALUE;
			do {
				Response<ResponseBody> result = boatpilotApi.getAreaReports(lastRevision, PAGE_SIZE, offset).execute();
				if(result.code() == 200) {
					JsonObject root = new JsonParser().parse(result.body().string()).getAsJsonObject();
					if(totalCount == Integer.MAX_VALUE)
						totalCount = root.get("count").getAsInt();
					JsonArray jsonArray = root.getAsJsonArray("results");
					for(int i = 0; i < jsonArray.size(); i++) {
						JsonObject obj = jsonArray.get(i).getAsJsonObject();
						Polyreport p = Polyreport.fromJson(obj);
						if(p != null) {
							if("rejected".equals(p.getStatus()))
								changeCount += polyreportDao.delete(p);
							else if("approved".equals(p.getStatus()))
								changeCount += polyreportDao.createOrUpdate(p).getNumLinesChanged();
							// Dates are compared as strings, and the cursor only moves forward.
							if(p.getUpdatedAt() != null &&
									(maxUpdatedDate == null || p.getUpdatedAt().compareTo(maxUpdatedDate) > 0)) {
								maxUpdatedDate = p.getUpdatedAt();
							}
						}
					}
					offset += PAGE_SIZE;
				} else break;
			} while(offset < totalCount);
			if(maxUpdatedDate != null)
				preferences.edit().putString(LAST_UPDATE_DATE, maxUpdatedDate).apply();
		} catch(Exception e) {
			Log.e(TAG, "SyncPolyreportTask.getUpdates()", e);
		}
		if(changeCount > 0)
			Data.getInstance().serviceController.serviceEvent(ServiceEvent.Type.POLYREPORTS_UPDATED);
	}
}
