/*
 * Declares the three roles of the landmark editor: a View that shows rows and dialogs, a Presenter
 * that receives each user edit and click, and a Model that holds the landmark under edit. Edits
 * flow from the View into Presenter callbacks and then into Model setters. The Model publishes its
 * state as RxJava streams, such as descriptors, selected services, coordinate lock and location,
 * for the Presenter to observe. Saving returns a Completable, so its success or failure arrives
 * asynchronously.
 */
package me.veldabex.boatpilot.screens.landmark.editor;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.util.EnumSet;
import java.util.List;

import me.veldabex.boatpilot.core.mvp.presenter.BasePresenter;
import me.veldabex.boatpilot.core.mvp.view.BaseView;
import me.veldabex.boatpilot.map.layers.landmarks.MarineServices;

import org.oscim.core.GeoPoint;

public interface LandmarkEditorContract {

    /**
     * Implemented by LandmarkEditorFragment, which receives its Presenter through the injected
     * setPresenter.
     */
    interface View extends BaseView<Presenter> {

        void setItems(List<Item> items);

        void showConfirmDialog();

        void showErrorDialog(int resMessageId);

        void setTitleIsError();

        void showChangesSaved(boolean showAddPhotoPromo);

    }

    /**
     * The fragment's row listeners call these methods, and the photo row's change listener calls
     * onImagesAdded directly.
     */
    interface Presenter extends BasePresenter {

        void onTitleChanged(String title);

        void onAddressChanged(String text);

        void onPhoneChanged(String text);

        void onEmailChanged(String text);

        void onRadioChanged(String text);

        void onWebsiteChanged(String text);

        void onDescriptionChanged(String text);

        void onServiceClick(MarineServices services);

        void onImagesAdded();

        void onCoordinatesLockClick();

        void onCancelCoordinatesClick();

        void onAcceptCoordinatesClick();

        void onSaveClick();

        void onCancelClick();

        void onConfirmClick();

        /**
         * Answered synchronously here, while the Model exposes the same state as a Flowable.
         */
        boolean hasUnsavedChanges();

    }

    interface Model {

        Flowable<String> landmarkId();

        Flowable<LandmarkDescriptor> landmarkDescriptors();

        void setTitle(String title);

        boolean checkTitle();

        void setAddress(String address);

        void setPhones(String phones);

        void setEmail(String email);

        void setRadio(String radio);

        void setWebsite(String site);

        void setDescription(String description);

        Flowable<EnumSet<MarineServices>> selectedMarineServices();

        void toggleMarineService(MarineServices services);

        Flowable<Boolean> landmarkCoordinatesLocked();

        void activateLandmarkCoordinatesLock();

        Flowable<GeoPoint> location();

        void acceptLandmarkCoordinates(boolean modified);

        void cancelLandmarkCoordinates();

        void notifyStartEditing();

        void notifyEndEditing();

        void notifyImagesAdded();

        /**
         * Completes when the changes are stored and signals an error otherwise; nothing runs until
         * it is subscribed.
         */
        Completable saveChanges();

        Flowable<Boolean> hasUnsavedChanges();

        Observable<Boolean> isNewLandmark();

    }

}
