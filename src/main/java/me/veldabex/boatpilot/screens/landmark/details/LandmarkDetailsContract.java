/*
 * Declares the three roles of the landmark details screen: LandmarkDetailsFragment implements
 * View, LandmarkDetailsModel implements Model, and LandmarkDetailsModule builds a
 * LandmarkDetailsPresenter from the two, so the presenter sits between them.
 */
package me.veldabex.boatpilot.screens.landmark.details;

import io.reactivex.Flowable;

import java.util.List;

import me.veldabex.boatpilot.core.mvp.presenter.BasePresenter;
import me.veldabex.boatpilot.core.mvp.view.BaseView;

interface LandmarkDetailsContract {

    interface View extends BaseView<Presenter> {

        void setAllowAddToFavourites(boolean allowAddToFavourites);

        void showSubmitReportDialog();

        void setItems(List<Item> items);

    }

    interface Presenter extends BasePresenter {

        void onAddToFavouritesClick();

        void onRemoveFromFavoritesClick();

        /**
         * Called synchronously by the fragment each time its menu opens, and the negated result
         * decides whether the favourites entry adds or removes.
         */
        boolean onCheckAddedToFavorites();

        void onConfirmDelete();

        void onShareClick();


        void onAddPhotoPhotoFromGalleryClick();

        void onAddPhotoPhotoFromCameraClick();

        void onAddCommentClick();

        void onSubmitReportClick();

        void onEditClick();

        void onItemClick(Item item);

    }

    interface Model {

        /**
         * Emits the current descriptor and each later change to the landmark or its favourite
         * flag.
         */
        Flowable<LandmarkDescriptor> landmarkDescriptors();

        void deleteLandmark();

        boolean checkAddedToFavorites();

        void addToFavourites();

        void removeFromFavorites();

    }

}
