/*
 * Loads one landmark and its favourite status and publishes them as LandmarkDescriptor values
 * through a BehaviorRelay that keeps the latest one. The stream from landmarkDescriptors is
 * wrapped by mSubscriptionListener, whose callbacks load the descriptor and start or stop
 * listening for comment updates, and each comment update reloads the descriptor. The delete and
 * favourite operations read the relay's current value, do database work on the io scheduler, and
 * for favourites push a changed descriptor back on the main thread. Before a descriptor is loaded,
 * these calls do nothing and checkAddedToFavorites returns false.
 */
package me.veldabex.boatpilot.screens.landmark.details;

import com.jakewharton.rxrelay2.BehaviorRelay;
import com.squareup.otto.Bus;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import me.veldabex.boatpilot.analitics.FBA;
import me.veldabex.boatpilot.core.domain.dao.BookmarksDao;
import me.veldabex.boatpilot.core.domain.dao.CommentsDao;
import me.veldabex.boatpilot.core.domain.dao.LandmarkDao;
import me.veldabex.boatpilot.core.domain.entity.Bookmark;
import me.veldabex.boatpilot.core.domain.entity.Landmark;
import me.veldabex.boatpilot.core.domain.events.BookmarkCreatedEvent;
import me.veldabex.boatpilot.core.helpers.rxjava.FlowableSubscriptionListener;
import me.veldabex.boatpilot.core.helpers.rxjava.RxObserver;

final class LandmarkDetailsModel implements LandmarkDetailsContract.Model {

    private final String mLandmarkId;
    private final LandmarkDao mLandmarkDao;
    private final BookmarksDao mBookmarksDao;
    private final CommentsDao mCommentsDao;
    private final Bus mEventBus;
    /**
     * Single source of state shared by every method below; getValue returns null until the first
     * load completes.
     */
    private final BehaviorRelay<LandmarkDescriptor> mLandmarkDescriptorRelay = BehaviorRelay.create();
    private final FlowableSubscriptionListener mSubscriptionListener = new FlowableSubscriptionListener(
            this::onSubscribe, this::onUnsubscribe);

    /**
     * Non-null exactly while comment updates are being watched, which also guards against
     * subscribing twice.
     */
    private Disposable mCommentsUpdatesDisposable;

    public LandmarkDetailsModel(String landmarkId, LandmarkDao landmarkDao,
            BookmarksDao bookmarksDao, CommentsDao commentsDao, Bus eventBus) {
        mLandmarkId = landmarkId;
        mLandmarkDao = landmarkDao;
        mBookmarksDao = bookmarksDao;
        mCommentsDao = commentsDao;
        mEventBus = eventBus;
    }

    @Override public Flowable<LandmarkDescriptor> landmarkDescriptors() {
        // LATEST backpressure drops older descriptors when a subscriber lags, since only the
        // newest one matters.
        return mLandmarkDescriptorRelay
                .toFlowable(BackpressureStrategy.LATEST)
                .compose(mSubscriptionListener.listen());
    }

    private void onSubscribe() {
        updateLandmarkDescriptor();
        subscribeCommentUpdates();
    }

    private void onUnsubscribe() {
        unsubscribeCommentUpdates();
    }

    private void updateLandmarkDescriptor() {
        // Runs both queries and pairs the results. If either fails, including a null landmark that
        // fromCallable rejects, the error is ignored and the relay keeps its previous value.
        Single.zip(landmark(mLandmarkId), isFavourite(mLandmarkId), LandmarkDescriptor::new)
                .subscribeOn(Schedulers.io())
                .subscribe(mLandmarkDescriptorRelay, RxObserver::ignore);
    }

    private Single<Landmark> landmark(String landmarkId) {
        return Single.fromCallable(() -> mLandmarkDao.queryForId(landmarkId));
    }

    Single<Boolean> isFavourite(String landmarkId) {
        // True when any bookmark row exists for the landmark.
        return Single.fromCallable(() -> mBookmarksDao.getForLandmark(landmarkId) != null);
    }

    @Override public void deleteLandmark() {
        // Works on the cached landmark object, so its deleted and unsynced flags change in memory
        // before the io write runs.
        LandmarkDescriptor ld = mLandmarkDescriptorRelay.getValue();
        if (ld != null) {
            Landmark landmark = ld.getLandmark();
            landmark.setDeleted(true);
            landmark.setSynced(false);

            Completable.fromAction(() -> mLandmarkDao.update(landmark))
                    .subscribeOn(Schedulers.io())
                    .subscribe(RxObserver.COMPLETABLE);
        }
    }

    @Override public boolean checkAddedToFavorites() {
        LandmarkDescriptor ld = mLandmarkDescriptorRelay.getValue();
        if (ld == null) {
            return false;
        }
        return ld.isFavourite();
    }

    @Override public void addToFavourites() {
        LandmarkDescriptor ld = mLandmarkDescriptorRelay.getValue();
        if (ld != null) {
            // Skips the write when already a favourite, so repeated clicks do not create duplicate
            // bookmarks.
            if (!ld.isFavourite()) {
                FBA.event("landmark_info_add_to_favorites");
                Landmark landmark = ld.getLandmark();
                Bookmark bookmark = new Bookmark(landmark);
                // On completion, the first doOnComplete posts BookmarkCreatedEvent and the second
                // updates the relay, both on the main thread.
                Completable.fromAction(() -> mBookmarksDao.createOrUpdate(bookmark))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnComplete(() -> mEventBus.post(new BookmarkCreatedEvent(bookmark)))
                        .doOnComplete(this::onAddToFavourite)
                        .subscribe(RxObserver.COMPLETABLE);
            }
        }
    }

    private void onAddToFavourite() {
        // Re-reads the relay instead of reusing the earlier descriptor, in case a reload replaced
        // it while the write ran.
        LandmarkDescriptor ld = mLandmarkDescriptorRelay.getValue();
        if (ld != null) {
            mLandmarkDescriptorRelay.accept(new LandmarkDescriptor(ld.getLandmark(), true));
        }
    }

    @Override public void removeFromFavorites() {
        LandmarkDescriptor ld = mLandmarkDescriptorRelay.getValue();
        if (ld != null && ld.isFavourite()) {
            FBA.event("landmark_info_remove_from_favorites");
            Landmark landmark = ld.getLandmark();

            // On success the relay is updated on the main thread with the favourite flag cleared.
            Completable.fromAction(() -> mBookmarksDao.deleteBookmarkFor(landmark))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnComplete(this::onRemoveFromFavourite)
                    .subscribe(RxObserver.COMPLETABLE);
        }
    }

    private void onRemoveFromFavourite() {
        LandmarkDescriptor ld = mLandmarkDescriptorRelay.getValue();
        if (ld != null) {
            mLandmarkDescriptorRelay.accept(new LandmarkDescriptor(ld.getLandmark(), false));
        }
    }

    private void subscribeCommentUpdates() {
        if (mCommentsUpdatesDisposable != null) {
            return;
        }

        // Each updated comment reloads the whole descriptor, not just the comments. Errors end
        // this stream quietly, and updates stop until the disposable is reset.
        mCommentsUpdatesDisposable = mCommentsDao.updatedComments()
                .subscribe(comment -> updateLandmarkDescriptor(), RxObserver::ignore);
    }

    private void unsubscribeCommentUpdates() {
        if (mCommentsUpdatesDisposable != null) {
            // Clearing the field lets a later subscription start listening again.
            mCommentsUpdatesDisposable.dispose();
            mCommentsUpdatesDisposable = null;
        }
    }

}
