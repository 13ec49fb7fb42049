/*
 * Finds and removes bookmarks by the landmark_id column. Lookups reuse one query prepared in the
 * constructor and rebind its argument on each call, while deletes build a new statement every
 * time.
 */
package me.veldabex.boatpilot.core.domain.dao;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import javax.inject.Singleton;

import me.veldabex.boatpilot.core.domain.entity.Bookmark;
import me.veldabex.boatpilot.core.domain.entity.Landmark;

@Singleton
public class BookmarksDao extends SyncableDao<Bookmark, String> {

	/**
	 * Bound into preparedQuery; every getForLandmark call overwrites it, so this instance's
	 * callers share both the query and its argument.
	 */
	private final SelectArg landmarkId = new SelectArg();
	private final PreparedQuery<Bookmark> preparedQuery;

	public BookmarksDao(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, Bookmark.class);

		Where<Bookmark, String> where = queryBuilder().where();
		where.eq("landmark_id", landmarkId);
		preparedQuery = where.prepare();
	}

	public void deleteBookmarkFor(Landmark landmark) {
		// Deletes every bookmark of the landmark. Any failure is swallowed, including the
		// NullPointerException from a null landmark.
		try {
			final DeleteBuilder<Bookmark, String> builder = deleteBuilder();
			builder.where().eq("landmark_id", landmark.getId());

			delete(builder.prepare());
		} catch (Exception ignored) {
			// ignore
		}
	}

	public Bookmark getForLandmark(Landmark landmark) {
		return getForLandmark(landmark.getId());
	}

	public Bookmark getForLandmark(String id) {
		landmarkId.setValue(id);
		try {
			// Returns the first match, or null when the landmark has no bookmark; SQL errors are
			// rethrown unchecked.
			return queryForFirst(preparedQuery);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
}
