/*
 * Stores landmark comments and publishes newly created ones. create inserts through the parent DAO
 * and then pushes the comment into a relay. updatedComments exposes that relay as a Flowable that
 * keeps only the latest item under backpressure, so comments saved by other paths are never
 * emitted. deleteRegion removes all comments of one region.
 */
package me.veldabex.boatpilot.core.domain.dao;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.jakewharton.rxrelay2.PublishRelay;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Singleton;

import me.veldabex.boatpilot.core.domain.entity.Comment;
import me.veldabex.boatpilot.core.domain.entity.Landmark;

@Singleton
public class CommentsDao extends SyncableDao<Comment, String> {

	private final PublishRelay<Comment> mCommentRelay = PublishRelay.create();

	public CommentsDao(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, Comment.class);
	}

	public List<Comment> getCommentsForLandmark(Landmark landmark) {
		try {
			// A null landmark yields an empty mutable list without querying.
			if (landmark == null) {
				return new ArrayList<>();
			}

			// Lists the landmark's comments whose isDeleted is below 1, oldest created first.
			return queryBuilder()
					.orderBy("created", true)
					.where()
					.eq("landmark_id", landmark.getId())
					.and()
					.raw("isDeleted< 1").query();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public Flowable<Comment> updatedComments() {
		return mCommentRelay.toFlowable(BackpressureStrategy.LATEST);
	}

	@Override
	public int create(Comment comment) {
		try {
			int create = super.create(comment);
			// Runs only after the insert succeeds, so a failed insert emits nothing to
			// subscribers.
			mCommentRelay.accept(comment);
			return create;
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public void deleteRegion(String regionId) throws SQLException {
		final DeleteBuilder<Comment, String> builder = deleteBuilder();
		builder.where()
				.eq("region_id", regionId);
		super.delete(builder.prepare());
	}
}
