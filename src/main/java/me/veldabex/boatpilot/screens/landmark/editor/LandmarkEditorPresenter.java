/*
 * Drives the landmark editor screen. User edits from the view go straight to the model's setters,
 * while start() subscribes to model streams whose combined values the item factory turns into view
 * items. Saving checks the title, asks for confirmation at most once a day per presenter, persists
 * through the model, then clears three temporary preference keys and navigates back. All
 * subscriptions go into one CompositeDisposable that stop() clears; clear() leaves it usable, so a
 * later start() can subscribe again.
 */
package me.veldabex.boatpilot.screens.landmark.editor;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.analitics.FBA;
import me.veldabex.boatpilot.common_service.CommonServiceClient;
import me.veldabex.boatpilot.common_service.location_analysis.LocationAnalysisDbHelper;
import me.veldabex.boatpilot.common_service.misc.shared.ServiceRequest;
import me.veldabex.boatpilot.core.helpers.rxjava.RxObserver;
import me.veldabex.boatpilot.map.layers.landmarks.MarineServices;
import me.veldabex.boatpilot.router.MainRouter;

final class LandmarkEditorPresenter implements LandmarkEditorContract.Presenter {

    /**
     * One day in milliseconds (86,400,000); after the user confirms, saves within this window skip
     * the dialog.
     */
    static final long CONDITIONS_CONFIRM_INTERVAL = TimeUnit.DAYS.toMillis(1);

    private final LandmarkEditorContract.View mView;
    private final LandmarkEditorContract.Model mModel;
    private final ItemFactory mItemFactory;
    private final MainRouter mRouter;

    private final CompositeDisposable mDisposeOnStop = new CompositeDisposable();
    /**
     * Time until which saving skips the confirmation dialog; starting at 0 makes the first save
     * always prompt, and the value lives only in this instance.
     */
    private long mSaveConditionsConfirmTime = 0L;
    /**
     * Starts true, so hasUnsavedChanges() reports changes until the model's stream emits
     * otherwise.
     */
    private boolean mHasUnsavedChanges = true;

    LandmarkEditorPresenter(
            LandmarkEditorContract.View view,
            LandmarkEditorContract.Model model,
            ItemFactory itemFactory,
            MainRouter router
    ) {
        mView = view;
        mModel = model;
        mItemFactory = itemFactory;
        mRouter = router;
    }

    @Override
    public void start() {
        subscribeInfo();
        // Model streams are subscribed first, then the model is told editing began; stop()
        // reverses both.
        mModel.notifyStartEditing();
    }

    @Override
    public void stop() {
        mDisposeOnStop.clear();
        mModel.notifyEndEditing();
    }

    @Override
    public void onTitleChanged(String title) {
        mModel.setTitle(title);
    }

    @Override
    public void onAddressChanged(String address) {
        mModel.setAddress(address);
    }

    @Override
    public void onPhoneChanged(String phone) {
        mModel.setPhones(phone);
    }

    @Override
    public void onEmailChanged(String email) {
        mModel.setEmail(email);
    }

    @Override
    public void onWebsiteChanged(String website) {
        mModel.setWebsite(website);
    }

    @Override
    public void onRadioChanged(String radio) {
        mModel.setRadio(radio);
    }

    @Override
    public void onDescriptionChanged(String description) {
        mModel.setDescription(description);
    }

    @Override
    public void onServiceClick(MarineServices service) {
        mModel.toggleMarineService(service);
    }

    @Override
    public void onImagesAdded() {
        mModel.notifyImagesAdded();
    }

    @Override
    public void onCoordinatesLockClick() {
        mModel.activateLandmarkCoordinatesLock();
    }

    @Override
    public void onAcceptCoordinatesClick() {
        mModel.acceptLandmarkCoordinates(true);
    }

    @Override
    public void onCancelCoordinatesClick() {
        mModel.cancelLandmarkCoordinates();
    }

    @Override
    public void onSaveClick() {
        // Example: confirmed at time T, the field holds T + 86,400,000; a click one hour later
        // saves directly, one 25 hours later shows the dialog again.
        if (mSaveConditionsConfirmTime < System.currentTimeMillis()) {
            mView.showConfirmDialog();
        } else {
            saveChanges();
        }
    }

    @Override
    public void onCancelClick() {
        // Leaves without saving and drops the temporary landmark data in preferences, the same
        // three keys removed after a successful save.
        mRouter.back();
        Boatpilot.applicationComponent().preferences()
                .edit()
                .remove("temp_landmark_id")
                .remove("temp_is_new_landmark")
                .remove("temp_landmark")
                .apply();
        FBA.event("landmark_info_edit", "choice", "exit");
    }

    @Override
    public void onConfirmClick() {
        mSaveConditionsConfirmTime = System.currentTimeMillis() + CONDITIONS_CONFIRM_INTERVAL;
        saveChanges();
    }

    private void saveChanges() {
        // A blank title stops the save: an error dialog is shown, the title field is marked, and
        // nothing is written.
        if (!mModel.checkTitle()) {
            mView.showErrorDialog(R.string.title_field_can_not_be_blank);
            mView.setTitleIsError();
            return;
        }

        // Passes false here, whereas the accept button passes true.
        mModel.acceptLandmarkCoordinates(false);

        // Only the first isNewLandmark value is used; it waits for the model's save to complete
        // and is then re-emitted. If that source completes empty or the save fails, the success
        // block never runs and errors go to RxObserver.ignore.
        final Disposable disposable = mModel.isNewLandmark()
                .firstElement()
                .flatMapSingleElement(isNewLandmark ->
                        mModel.saveChanges().andThen(
                                Single.just(isNewLandmark)
                        ))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        isNewLandmark -> {
                            mView.showChangesSaved(true);
                            // Blocks until landmarkId emits; any failure here is swallowed, so the
                            // service request, preference cleanup and navigation still run.
                            try {
                                LocationAnalysisDbHelper locationHelper =
                                        new LocationAnalysisDbHelper(Boatpilot
                                                .applicationComponent().landmarksDbHelper());
                                locationHelper.addOffer(mModel.landmarkId().blockingFirst(), true);
                            } catch (Exception ignored) {
                            }

                            CommonServiceClient.getInstance().serviceRequest(
                                    ServiceRequest.Type.LANDMARK_UPDATED);

                            Boatpilot.applicationComponent().preferences()
                                    .edit()
                                    .remove("temp_landmark_id")
                                    .remove("temp_is_new_landmark")
                                    .remove("temp_landmark")
                                    .apply();
                            mRouter.back();

                            FBA.event("landmark_info_edit", "choice", "save");
                        },
                        RxObserver::ignore
                );

        // Stopping before the save finishes disposes this chain, and the success steps then do not
        // run.
        mDisposeOnStop.add(disposable);
    }

    @SuppressWarnings({"ConstantConditions", "unused"})
    private void subscribeInfo() {
        // combineLatest emits only after all seven sources have emitted once, then on every later
        // emission of any of them. take(1) fixes the descriptors to their first value, and
        // throttleFirst passes at most one location per 180 ms window: fixes at 0, 50 and 200 ms
        // pass as 0 and 200.
        final Disposable infoItemsDisposable =
                Flowable.combineLatest(
                        mModel.landmarkDescriptors().take(1),
                        mModel.landmarkId(),
                        mModel.isNewLandmark().toFlowable(BackpressureStrategy.LATEST),
                        mModel.selectedMarineServices(),
                        mModel.location().throttleFirst(180, TimeUnit.MILLISECONDS),
                        mModel.landmarkCoordinatesLocked(),
                        mModel.hasUnsavedChanges(),
                        mItemFactory::createItems
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        mView::setItems,
                        RxObserver::ignore
                );
        mDisposeOnStop.add(infoItemsDisposable);

        // A second subscription to the same stream mirrors its latest value into a field so
        // hasUnsavedChanges() can answer synchronously; it runs on whatever thread the stream
        // emits on.
        final Disposable unsavedChangesDisposable = mModel.hasUnsavedChanges()
                .subscribe(unsavedChanges -> mHasUnsavedChanges = unsavedChanges);
        mDisposeOnStop.add(unsavedChangesDisposable);
    }

    @Override
    public boolean hasUnsavedChanges() {
        return mHasUnsavedChanges;
    }

    @Override
    public void destroy() {
        // No-op
    }
}
