/*
 * Records ad events about landmarks as AdEvent rows. Popup views and clicks are always stored, but
 * landmark views are stored only when LandmarkType.isCommerce accepts the landmark. Each log call
 * inserts its row at once, and cleanSyncedEvents later removes rows flagged as synced.
 */
package me.veldabex.boatpilot.core.domain.dao;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import javax.inject.Singleton;

import me.veldabex.boatpilot.core.domain.entity.AdEvent;
import me.veldabex.boatpilot.core.domain.entity.Landmark;
import me.veldabex.boatpilot.map.layers.landmarks.LandmarkType;

@Singleton
public class AdEventDao extends SyncableDao<AdEvent, String> {

	public static final String TYPE_POPUP_CLICK = "PopupClick";
	public static final String TYPE_POPUP_VIEW = "PopupView";

	public static final String TYPE_LANDAMARK_VIEW = "LandmarkView";

	public AdEventDao(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, AdEvent.class);
	}

	public void logViewLandmark(Landmark landmark) {
		if (LandmarkType.isCommerce(landmark)) {
			logEvent(TYPE_LANDAMARK_VIEW, landmark);
		}
	}

	public void logPopupView(Landmark landmark) {
		logEvent(TYPE_POPUP_VIEW, landmark);
	}

	public void logPopupClick(Landmark landmark) {
		logEvent(TYPE_POPUP_CLICK, landmark);
	}

	/**
	 * Only the type and landmark id are set, so other AdEvent fields keep the entity's defaults. A
	 * null landmark throws before the insert. On an SQL error the trace is printed and the event
	 * is lost.
	 */
	protected void logEvent(String eventType, Landmark landmark) {
		AdEvent event = new AdEvent();
		event.type = eventType;
		event.landmark_id = landmark.getId();
		try {
			create(event);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void cleanSyncedEvents() {
		final DeleteBuilder<AdEvent, String> builder = deleteBuilder();
		try {
			// Removes all rows with synced true in one statement; unsynced events stay stored.
			builder.where().eq("synced", true);
			builder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
