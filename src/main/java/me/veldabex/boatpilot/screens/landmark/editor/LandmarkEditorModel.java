/*
 * Holds the state of the landmark editor screen and turns edits into a saved landmark. The
 * landmark comes from the constructor, or is queried from LandmarkDao on an IO thread once a
 * flowable composed with the subscription listener is subscribed. onLandmarkReceived then seeds
 * the descriptor, location and service relays and keeps those first values as the baseline that
 * checkIfHasUnsavedChanges compares against. Each edit replaces a relay value, rechecks unsaved
 * changes and schedules a debounced draft write to SharedPreferences. While the lock relay is
 * false, map position events from the Otto bus move the location, and saveChanges copies every
 * relay into the Landmark and writes it through the DAO.
 */
package me.veldabex.boatpilot.screens.landmark.editor;

import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import com.j256.ormlite.dao.Dao;
import com.jakewharton.rxrelay2.BehaviorRelay;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.analitics.FBA;
import me.veldabex.boatpilot.core.domain.SearchIndexer;
import me.veldabex.boatpilot.core.domain.dao.LandmarkDao;
import me.veldabex.boatpilot.core.domain.dao.PhotoBlobDao;
import me.veldabex.boatpilot.core.domain.dao.PhotoDao;
import me.veldabex.boatpilot.core.domain.entity.Landmark;
import me.veldabex.boatpilot.core.domain.entity.Photo;
import me.veldabex.boatpilot.core.domain.json.Contact_info;
import me.veldabex.boatpilot.core.domain.json.Tags;
import me.veldabex.boatpilot.core.helpers.rxjava.FlowableSubscriptionListener;
import me.veldabex.boatpilot.core.helpers.rxjava.RxObserver;
import me.veldabex.boatpilot.map.layers.landmarks.LandmarkType;
import me.veldabex.boatpilot.map.layers.landmarks.MarineServices;
import me.veldabex.boatpilot.map.layers.vtm.Invalidate;
import me.veldabex.boatpilot.screens.landmark.editor.events.FinishEditLandmarkEvent;
import me.veldabex.boatpilot.screens.landmark.editor.events.LandmarkEditorCoordinatesLockChangedEvent;
import me.veldabex.boatpilot.screens.landmark.editor.events.LandmarkEditorNewCoordinatesCancel;
import me.veldabex.boatpilot.screens.landmark.editor.events.StartEditLandmarkEvent;

import org.oscim.core.GeoPoint;
import org.oscim.core.MapPosition;

final class LandmarkEditorModel implements LandmarkEditorContract.Model {

    private final Bus mEventBus;

    private final LandmarkDao mLandmarkDao;

    private final PhotoDao mPhotoDao;

    private final PhotoBlobDao mPhotoBlobDao;

    /**
     * Replays the id to each new subscriber of landmarkId(); it is accepted only in the
     * constructor.
     */
    private final BehaviorRelay<String> mLandmarkIdRelay = BehaviorRelay.create();

    /**
     * Non-null only while a DAO query started by loadLandmarkIfNeeded is pending, which keeps a
     * second query from starting.
     */
    private volatile Disposable mLandmarkDisposable;

    /**
     * Null until it is passed in or the query returns. It is volatile because onLandmarkReceived
     * may write it on an IO thread while main-thread code reads it. landmarkFromModel writes the
     * edits into this same instance.
     */
    private volatile Landmark mLandmark;

    private final BehaviorRelay<LandmarkDescriptor> mLandmarkDescriptorRelay = BehaviorRelay.create();

    /**
     * The descriptor instance first emitted by onLandmarkReceived, so an unedited descriptor relay
     * compares equal to it.
     */
    private volatile LandmarkDescriptor mInitialLandmarkDescriptor;

    private final BehaviorRelay<EnumSet<MarineServices>> mServicesRelay = BehaviorRelay.create();

    /**
     * Baseline for the service comparison; toggleMarineService clones before editing, so this
     * instance is not changed in place.
     */
    private volatile EnumSet<MarineServices> mInitialServices;

    private final BehaviorRelay<GeoPoint> mLocationRelay = BehaviorRelay.create();

    /**
     * True makes onMapPositionChanged ignore map moves, and false lets the location follow the
     * map. It starts true.
     */
    private final BehaviorRelay<Boolean> mCoordinatesLockRelay = BehaviorRelay.createDefault(true);

    /**
     * Starts true and is recomputed by onLandmarkReceived and checkIfHasUnsavedChanges.
     */
    private final BehaviorRelay<Boolean> mUnsavedChangesRelay = BehaviorRelay.createDefault(true);

    private final BehaviorRelay<Boolean> mIsNewLandmarkRelay = BehaviorRelay.create();

    private final String mLandmarkId;

    /**
     * Calls onSubscribe and onUnsubscribe for the flowables composed with listen().
     * landmarkCoordinatesLocked and hasUnsavedChanges are not composed, so subscribing only to
     * them neither loads the landmark nor registers on the bus.
     */
    private final FlowableSubscriptionListener mSubscriptionListener = new FlowableSubscriptionListener(
            this::onSubscribe,
            this::onUnsubscribe);

    /**
     * Receives the draft that saveTemp writes under the temp_* keys.
     */
    SharedPreferences sp;
    /**
     * Set by notifyImagesAdded and never cleared, so added images keep the editor dirty.
     */
    private boolean imagesAdded;
    /**
     * Flag passed to the constructor; when it is true, every checkIfHasUnsavedChanges call reports
     * unsaved changes.
     */
    private boolean previousUnsavedChanges;
    /**
     * Built with the no-argument Handler constructor, so delayed draft writes run on the looper of
     * the thread that creates the model.
     */
    private final Handler saveHandler;
    // Single instance so a pending delayed save can be removed again.
    private final Runnable saveTempRunnable = this::saveTemp;

    /**
     * landmarkId is used for the query and the draft key; when landmark is null, it is loaded on
     * the first listened subscription.
     */
    public LandmarkEditorModel(String landmarkId,
                               @Nullable Landmark landmark,
                               boolean isNewLandmark,
                               boolean hasUnsavedChanges,
                               LandmarkDao landmarkDao,
                               PhotoDao photoDao,
                               PhotoBlobDao photoBlobDao,
                               Bus eventBus) {
        sp = Boatpilot.applicationComponent().preferences();
        imagesAdded = false;
        previousUnsavedChanges = false;
        saveHandler = new Handler();

        mLandmarkId = landmarkId;
        mLandmarkIdRelay.accept(mLandmarkId);
        mLandmark = landmark;

        // Must be set before onLandmarkReceived, which unboxes this relay's value.
        mIsNewLandmarkRelay.accept(isNewLandmark);

        mLandmarkDao = landmarkDao;
        mPhotoDao = photoDao;
        mPhotoBlobDao = photoBlobDao;

        mEventBus = eventBus;

        if (landmark != null) {
            onLandmarkReceived(landmark);
        }
        // Assigned after onLandmarkReceived, so the first unsaved-changes value reflects only the
        // new-landmark flag; this flag joins in from the next checkIfHasUnsavedChanges call.
        previousUnsavedChanges = hasUnsavedChanges;
    }

    @Override
    public Flowable<String> landmarkId() {
        // LATEST keeps only the newest pending value for a slow subscriber; the other relay
        // flowables below follow the same pattern.
        return mLandmarkIdRelay.toFlowable(BackpressureStrategy.LATEST)
                .compose(mSubscriptionListener.listen());
    }

    @Override
    public Flowable<LandmarkDescriptor> landmarkDescriptors() {
        return mLandmarkDescriptorRelay.toFlowable(BackpressureStrategy.LATEST)
                .compose(mSubscriptionListener.listen());
    }

    @Override
    public Flowable<EnumSet<MarineServices>> selectedMarineServices() {
        return mServicesRelay.toFlowable(BackpressureStrategy.LATEST)
                .compose(mSubscriptionListener.listen());
    }


    @Override
    public Flowable<GeoPoint> location() {
        return mLocationRelay.toFlowable(BackpressureStrategy.LATEST)
                .compose(mSubscriptionListener.listen());
    }

    @Override
    public Flowable<Boolean> landmarkCoordinatesLocked() {
        return mCoordinatesLockRelay.toFlowable(BackpressureStrategy.LATEST);
    }

    @Override
    public Flowable<Boolean> hasUnsavedChanges() {
        return mUnsavedChangesRelay.toFlowable(BackpressureStrategy.LATEST);
    }

    @Override
    public Observable<Boolean> isNewLandmark() {
        // Returns the relay itself, so subscribers get the current flag and each later change,
        // such as the switch to false after a save.
        return mIsNewLandmarkRelay;
    }

    /**
     * Debounces draft writes by cancelling the pending run and rescheduling it. With edits 1 s
     * apart, a single write runs 2000 ms after the last edit.
     */
    private void notifySaveTemp() {
        saveHandler.removeCallbacks(saveTempRunnable);
        saveHandler.postDelayed(saveTempRunnable, 2000);
    }

    /**
     * Writes the whole editor state so it can be restored later. It does nothing if any part of
     * the model has not been loaded yet.
     */
    private void saveTemp() {
        Landmark landmark = mLandmark;
        if (landmark == null || !mServicesRelay.hasValue() || !mLandmarkDescriptorRelay.hasValue()
                || !mLocationRelay.hasValue()) {
            return;
        }
        // Keeps the stored location before landmarkFromModel overwrites it.
        GeoPoint originalLocation = landmark.getLocation();
        landmark = landmarkFromModel();
        String landmarkJson = landmark.toJson();
        // The stored lat/lon is put back after serialising because checkIfHasUnsavedChanges
        // compares against it and cancelLandmarkCoordinates reverts to it.
        landmark.setLat(originalLocation.getLatitude());
        landmark.setLon(originalLocation.getLongitude());
        sp.edit()
                .putString("temp_landmark_id", mLandmarkId)
                .putBoolean("temp_is_new_landmark", mIsNewLandmarkRelay.getValue())
                .putString("temp_landmark", landmarkJson)
                .putBoolean("temp_unsaved_changes", mUnsavedChangesRelay.getValue())
                .apply();
    }

    @Override
    public void setTitle(String title) {
        // Each setter copies the current descriptor with one field replaced. Before the landmark
        // has loaded there is no descriptor, and the call does nothing.
        LandmarkDescriptor oldValue = mLandmarkDescriptorRelay.getValue();
        if (oldValue != null) {
            LandmarkDescriptor value = new LandmarkDescriptor(
                    oldValue.getLandmarkType(),
                    title,
                    oldValue.getAddress(),
                    oldValue.getPhones(),
                    oldValue.getEmail(),
                    oldValue.getWebsite(),
                    oldValue.getRadio(),
                    oldValue.getDescription());
            notifySaveTemp();
            mLandmarkDescriptorRelay.accept(value);
            checkIfHasUnsavedChanges();
        }
    }

    @Override
    public void setAddress(String address) {
        LandmarkDescriptor oldValue = mLandmarkDescriptorRelay.getValue();
        if (oldValue != null) {
            LandmarkDescriptor value = new LandmarkDescriptor(
                    oldValue.getLandmarkType(),
                    oldValue.getTitle(),
                    address,
                    oldValue.getPhones(),
                    oldValue.getEmail(),
                    oldValue.getWebsite(),
                    oldValue.getRadio(),
                    oldValue.getDescription());
            notifySaveTemp();
            mLandmarkDescriptorRelay.accept(value);
            checkIfHasUnsavedChanges();
        }
    }

    @Override
    public void setPhones(String phones) {
        LandmarkDescriptor oldValue = mLandmarkDescriptorRelay.getValue();
        if (oldValue != null) {
            LandmarkDescriptor value = new LandmarkDescriptor(
                    oldValue.getLandmarkType(),
                    oldValue.getTitle(),
                    oldValue.getAddress(),
                    phones,
                    oldValue.getEmail(),
                    oldValue.getWebsite(),
                    oldValue.getRadio(),
                    oldValue.getDescription());
            notifySaveTemp();
            mLandmarkDescriptorRelay.accept(value);
            checkIfHasUnsavedChanges();
        }
    }

    @Override
    public void setEmail(String email) {
        LandmarkDescriptor oldValue = mLandmarkDescriptorRelay.getValue();
        if (oldValue != null) {
            LandmarkDescriptor value = new LandmarkDescriptor(
                    oldValue.getLandmarkType(),
                    oldValue.getTitle(),
                    oldValue.getAddress(),
                    oldValue.getPhones(),
                    email,
                    oldValue.getWebsite(),
                    oldValue.getRadio(),
                    oldValue.getDescription());
            notifySaveTemp();
            mLandmarkDescriptorRelay.accept(value);
            checkIfHasUnsavedChanges();
        }
    }

    @Override
    public void setWebsite(String website) {
        LandmarkDescriptor oldValue = mLandmarkDescriptorRelay.getValue();
        if (oldValue != null) {
            LandmarkDescriptor value = new LandmarkDescriptor(
                    oldValue.getLandmarkType(),
                    oldValue.getTitle(),
                    oldValue.getAddress(),
                    oldValue.getPhones(),
                    oldValue.getEmail(),
                    website,
                    oldValue.getRadio(),
                    oldValue.getDescription());
            notifySaveTemp();
            mLandmarkDescriptorRelay.accept(value);
            checkIfHasUnsavedChanges();
        }
    }

    @Override
    public void setRadio(String radio) {
        LandmarkDescriptor oldValue = mLandmarkDescriptorRelay.getValue();
        if (oldValue != null) {
            LandmarkDescriptor value = new LandmarkDescriptor(
                    oldValue.getLandmarkType(),
                    oldValue.getTitle(),
                    oldValue.getAddress(),
                    oldValue.getPhones(),
                    oldValue.getEmail(),
                    oldValue.getWebsite(),
                    radio,
                    oldValue.getDescription());
            notifySaveTemp();
            mLandmarkDescriptorRelay.accept(value);
            checkIfHasUnsavedChanges();
        }
    }

    @Override
    public void setDescription(String description) {
        LandmarkDescriptor oldValue = mLandmarkDescriptorRelay.getValue();
        if (oldValue != null) {
            LandmarkDescriptor value = new LandmarkDescriptor(
                    oldValue.getLandmarkType(),
                    oldValue.getTitle(),
                    oldValue.getAddress(),
                    oldValue.getPhones(),
                    oldValue.getEmail(),
                    oldValue.getWebsite(),
                    oldValue.getRadio(),
                    description);
            notifySaveTemp();
            mLandmarkDescriptorRelay.accept(value);
            checkIfHasUnsavedChanges();
        }
    }

    @Override
    public void toggleMarineService(MarineServices service) {
        // Does nothing until the services relay has a value.
        EnumSet<MarineServices> services = mServicesRelay.getValue();
        if (services != null) {
            // Cloned so that the previously emitted set, which may be mInitialServices, is not
            // changed in place and the baseline comparison still detects edits.
            services = services.clone();
            // Starting from {A}, toggling A removes it and gives {}, while toggling B fails to
            // remove, so B is added and gives {A, B}.
            if (!services.remove(service)) {
                services.add(service);
            }
            notifySaveTemp();
            mServicesRelay.accept(services);
            checkIfHasUnsavedChanges();
        }
    }

    @Override
    public void activateLandmarkCoordinatesLock() {
        // Setting false makes onMapPositionChanged move the location with the map; the bus event
        // tells listeners about the new state.
        mCoordinatesLockRelay.accept(false);
        notifySaveTemp();
        mEventBus.post(new LandmarkEditorCoordinatesLockChangedEvent(false));
    }

    @Override
    public void acceptLandmarkCoordinates(boolean shouldTestForChanges) {
        notifySaveTemp();
        // Re-locking keeps whatever location the map set; the unsaved-changes check runs only when
        // requested.
        mCoordinatesLockRelay.accept(true);
        if (shouldTestForChanges) {
            checkIfHasUnsavedChanges();
        }
        mEventBus.post(new LandmarkEditorCoordinatesLockChangedEvent(true));
    }

    @Override
    public void cancelLandmarkCoordinates() {
        notifySaveTemp();
        // Reverts to the stored landmark location, which requires mLandmark to be loaded.
        mLocationRelay.accept(mLandmark.getLocation());
        mCoordinatesLockRelay.accept(true);
        checkIfHasUnsavedChanges();
        mEventBus.post(new LandmarkEditorCoordinatesLockChangedEvent(true));
        mEventBus.post(new LandmarkEditorNewCoordinatesCancel(mLandmark));
    }

    @Override
    public void notifyStartEditing() {
        checkIfHasUnsavedChanges();
        // Uses the cached landmark, or queries it on an IO thread, and posts the start event on
        // the main thread. Errors go to RxObserver::ignore; in RxJava 2 a null query result
        // becomes such an error.
        Maybe.defer(() -> {
                    Landmark landmark = mLandmark;
                    if (landmark == null) {
                        return Maybe.empty();
                    } else {
                        return Maybe.just(landmark);
                    }
                }).switchIfEmpty(landmark(mLandmarkId)
                .subscribeOn(Schedulers.io()))
                .map(StartEditLandmarkEvent::new)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(mEventBus::post)
                .doAfterSuccess(event -> {
                    // doAfterSuccess runs after the success consumers, so the lock-state event
                    // arrives after the start event.
                    mEventBus.post(new LandmarkEditorCoordinatesLockChangedEvent(
                            mCoordinatesLockRelay.getValue()));
                })
                .subscribe(mEventBus::post, RxObserver::ignore);
    }

    @Override
    public void notifyEndEditing() {
        mEventBus.post(new FinishEditLandmarkEvent());
    }

    /**
     * Writes the relay values into mLandmark itself and returns that instance. It throws
     * IllegalStateException while the landmark or any relay value is missing; saveTemp checks for
     * that first.
     */
    private Landmark landmarkFromModel() {
        @Nullable Landmark landmark = mLandmark;
        @Nullable EnumSet<MarineServices> services = mServicesRelay.getValue();
        @Nullable LandmarkDescriptor descriptor = mLandmarkDescriptorRelay.getValue();
        @Nullable GeoPoint location = mLocationRelay.getValue();
        if (landmark == null || services == null || descriptor == null || location == null) {
            throw new IllegalStateException();
        }

        // Stored as enum names, the form that parseServices reads back.
        landmark.getTagObject().setServices(servicesToNamesList(services));

        landmark.setDescription(descriptor.getDescription());
        landmark.setLat(location.getLatitude());
        landmark.setLon(location.getLongitude());
        landmark.setTitle(descriptor.getTitle());
        // Zoom is reset to the type's default and is not kept from the stored landmark.
        landmark.setZoom(LandmarkType.fromLandmark(landmark).getDefaultZoomLevel());

        // A fresh contact object replaces the old one, keeping only its coordinates.
        Contact_info contacts = new Contact_info();
        Contact_info oldContacts = landmark.getTagObject().getContact_info();
        if (oldContacts != null) {
            contacts.setCoordinates(oldContacts.getCoordinates());
        }

        String phones = descriptor.getPhones();
        // The text is split at line breaks, so two lines give a two-element list; null or empty
        // text leaves phones unset.
        if (!TextUtils.isEmpty(phones)) {
            contacts.setPhones(Arrays.asList(phones.split("\n")));
        }

        contacts.setAddress(descriptor.getAddress());
        contacts.setEmail(descriptor.getEmail());
        contacts.setWebsite(descriptor.getWebsite());
        contacts.setVhf(descriptor.getRadio());

        landmark.getTagObject().setContact_info(contacts);

        // The landmark is marked unsynced each time the model is written into it.
        landmark.setSynced(false);
        return landmark;
    }

    @Override
    public Completable saveChanges() {
        // Runs on an IO thread and calls onLandmarkSaved on the main thread. A write that neither
        // creates nor updates ends in IllegalStateException, so the Completable errors.
        return Single.fromCallable(() -> {
            final Landmark landmark = landmarkFromModel();
            // Analytics labels: kind is add or edit, and type is the lower-cased type name with
            // spaces turned into underscores, so "A B" gives "a_b".
            final String kind = Boolean.TRUE.equals(mIsNewLandmarkRelay.getValue()) ? "add" : "edit";
            final String type = LandmarkType.fromLandmark(landmark).getName().toLowerCase().replaceAll(" ", "_");

            final Dao.CreateOrUpdateStatus status = mLandmarkDao.createOrUpdate(landmark);
            if (status.isCreated() || status.isUpdated()) {
                // After a successful write, the search index is rebuilt for this id and
                // appendLandmarkIdToNewPhotos receives the landmark id.
                SearchIndexer.getInstance().makeIndexForUpdatedLandmarks(Collections.singletonList(landmark.getId()));
                mPhotoDao.appendLandmarkIdToNewPhotos(landmark.getId());
                FBA.event("landmark", "kind", kind, "type", type);
                return landmark;
            } else {
                // For a new landmark that was not stored, the photo blobs listed under the fixed
                // id and the new photo rows are deleted before failing.
                if (mIsNewLandmarkRelay.getValue()) {
                    List<Photo> photos = mPhotoDao.getPhotoForLandmark("647A1791-9EF3-4DE2-84C7-F7B15C79C84C");
                    for (Photo photo : photos)
                        mPhotoBlobDao.deleteById(photo.getId());
                    mPhotoDao.deleteNewPhotos();
                }
                FBA.event("landmark", "kind", kind, "type", type);
                throw new IllegalStateException();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(this::onLandmarkSaved)
                .toCompletable();
    }

    @Override
    public void notifyImagesAdded() {
        imagesAdded = true;
        checkIfHasUnsavedChanges();
    }

    @Override
    public boolean checkTitle() {
        if (mLandmarkDescriptorRelay.hasValue()) {
            LandmarkDescriptor descriptor = mLandmarkDescriptorRelay.getValue();
            // A whitespace-only title fails because "  " trims to length 0.
            if (descriptor.getTitle() != null && descriptor.getTitle().trim().length() > 0)
                return true;
        }
        return false;
    }

    private void onLandmarkSaved(Landmark landmark) {
        // The presenter clears the draft after a save: no pending draft write may put it back.
        saveHandler.removeCallbacks(saveTempRunnable);
        // The landmark is now existing, so onLandmarkReceived below emits no unsaved changes and
        // makes the saved values the new baseline.
        mIsNewLandmarkRelay.accept(false);
        onLandmarkReceived(landmark);
        mEventBus.post(new Invalidate(landmark));
    }

    /**
     * Starts the landmark query if needed and registers for map position events, with registration
     * run on the main thread.
     */
    private void onSubscribe() {
        loadLandmarkIfNeeded();
        Completable.fromAction(() -> { mEventBus.register(this); })
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    /**
     * Unregisters on the main thread, the same thread used for registration.
     */
    private void onUnsubscribe() {
        Completable.fromAction(() -> { mEventBus.unregister(this); })
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    /**
     * Synchronized with cancelLandmarkLoading so checking and setting the disposable cannot
     * interleave with clearing it. No query starts while one is pending or once a landmark is
     * present.
     */
    private synchronized void loadLandmarkIfNeeded() {
        if (mLandmarkDisposable == null && mLandmark == null) {
            mLandmarkDisposable = landmark(mLandmarkId)
                    .subscribeOn(Schedulers.io())
                    .subscribe(this::onLandmarkReceived, this::onLandmarkReceiveError);
        }
    }

    /**
     * Makes the loaded landmark the editing baseline. The descriptor and service instances emitted
     * here become the initial values, and the landmark's own location serves as the location
     * baseline.
     */
    private void onLandmarkReceived(Landmark landmark) {
        mLandmark = landmark;
        // mLandmark is already set, so clearing the disposable cannot lead to a second query.
        cancelLandmarkLoading();
        final LandmarkDescriptor landmarkDescriptor = createLandmarkDescriptor(landmark);
        mLandmarkDescriptorRelay.accept(landmarkDescriptor);
        mInitialLandmarkDescriptor = landmarkDescriptor;
        mLocationRelay.accept(landmark.getLocation());
        final EnumSet<MarineServices> services = createLandmarkServices(landmark);
        mServicesRelay.accept(services);
        mInitialServices = services;
        // A new landmark is dirty from the start; an existing one starts clean.
        boolean createdNew = mIsNewLandmarkRelay.getValue();
        mUnsavedChangesRelay.accept(createdNew);
    }

    /**
     * Only the disposable is cleared on failure, so the next onSubscribe retries the query.
     */
    private void onLandmarkReceiveError(Throwable throwable) {
        cancelLandmarkLoading();
    }

    private synchronized void cancelLandmarkLoading() {
        if (mLandmarkDisposable != null) {
            mLandmarkDisposable.dispose();
            mLandmarkDisposable = null;
        }
    }

    /**
     * The DAO is queried only when the Single is subscribed, on whichever scheduler the caller
     * picks.
     */
    private Single<Landmark> landmark(String landmarkId) {
        return Single.fromCallable(() -> {
            return mLandmarkDao.queryForId(landmarkId);
        });
    }

    /**
     * Otto delivers MapPosition events here while the model is registered; when the lock relay is
     * false, the location takes the map position's latitude and longitude.
     */
    @Subscribe
    public void onMapPositionChanged(MapPosition position) {
        if (!mCoordinatesLockRelay.getValue()) {
            mLocationRelay.accept(new GeoPoint(position.getLatitude(), position.getLongitude()));
            checkIfHasUnsavedChanges();
        }
    }

    /**
     * Missing tags or contact info leave the contact fields null.
     */
    private static LandmarkDescriptor createLandmarkDescriptor(Landmark landmark) {
        final LandmarkType type = LandmarkType.fromLandmark(landmark);
        final String title = landmark.getTitle();

        final Tags tags = landmark.getTagObject();
        @Nullable final Contact_info contactInfo = tags == null ? null : tags.getContact_info();

        final String address = contactInfo == null ? null : contactInfo.getAddress();
        final String phones = contactInfo == null ? null : formatPhones(contactInfo.getPhones());
        final String email = contactInfo == null ? null : contactInfo.getEmail();
        final String website = contactInfo == null ? null : contactInfo.getWebsite();
        final String radio = contactInfo == null ? null : contactInfo.getVhf();
        final String description = landmark.getDescription();

        return new LandmarkDescriptor(
                type,
                title,
                address,
                phones,
                email,
                website,
                radio,
                description);
    }

    /**
     * Null tags give an empty set.
     */
    private static EnumSet<MarineServices> createLandmarkServices(Landmark landmark) {
        final Tags tags = landmark.getTagObject();
        return (tags == null) ? EnumSet.noneOf(MarineServices.class) : parseServices(tags.getServices());
    }

    /**
     * Joins the non-empty numbers with line breaks. ["1", "", "2"] gives two lines, [""] gives an
     * empty string, and a null or empty list gives null.
     */
    private static String formatPhones(List<String> phones) {
        if (phones != null && phones.size() > 0) {
            StringBuilder phonesStringBuilder = new StringBuilder();
            for (String phoneNumber : phones) {
                if (!TextUtils.isEmpty(phoneNumber)) {
                    if (phonesStringBuilder.length() > 0) {
                        phonesStringBuilder.append("\n");
                    }
                    phonesStringBuilder.append(phoneNumber);
                }
            }
            return phonesStringBuilder.toString();
        } else {
            return null;
        }
    }

    /**
     * Names that match no constant are skipped, so a list with one known and one unknown name
     * yields a one-element set.
     */
    private static EnumSet<MarineServices> parseServices(@Nullable List<String> services) {
        if (services == null) {
            return EnumSet.noneOf(MarineServices.class);
        } else {
            EnumSet<MarineServices> marineServices = EnumSet.noneOf(MarineServices.class);
            for (String service : services) {
                try {
                    MarineServices name = MarineServices.valueOf(service);
                    marineServices.add(name);
                } catch (IllegalArgumentException ignored) {}
            }
            return marineServices;
        }
    }

    /**
     * An EnumSet iterates in declaration order, so the stored list order is stable.
     */
    private static List<String> servicesToNamesList(Set<MarineServices> services) {
        List<String> list = new ArrayList<>(services.size());
        for (MarineServices service : services) {
            list.add(service.name());
        }
        return list;
    }

    /**
     * Reports changes when the location differs from the stored one, the services or descriptor
     * differ from the baselines, images were added, the constructor flag was set or the landmark
     * is new. ObjectsCompat.equals treats two nulls as equal. Each call also schedules a draft
     * write.
     */
    private void checkIfHasUnsavedChanges() {
        Landmark landmark = mLandmark;
        boolean hasUnsavedChanges = !ObjectsCompat.equals(landmark == null ? null : landmark.getLocation(), mLocationRelay.getValue())
                || !ObjectsCompat.equals(mInitialServices, mServicesRelay.getValue())
                || !ObjectsCompat.equals(mInitialLandmarkDescriptor, mLandmarkDescriptorRelay.getValue())
                || imagesAdded
                || previousUnsavedChanges
                || mIsNewLandmarkRelay.getValue();
        notifySaveTemp();
        mUnsavedChangesRelay.accept(hasUnsavedChanges);
    }
}
