/*
 * Drives the landmark details screen. start subscribes to the model's landmark descriptor stream
 * and turns each emission into display items plus a favourite flag on an io thread. It pushes the
 * result to the view on the Android main thread. Each click handler that needs the landmark reads
 * only the first descriptor, then calls the router with the landmark or its id. All of these
 * subscriptions share one CompositeDisposable that stop clears. Favourite, delete and report
 * actions call the model or view directly, without Rx.
 */
package me.veldabex.boatpilot.screens.landmark.details;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import lombok.Value;
import me.veldabex.boatpilot.analitics.FBA;
import me.veldabex.boatpilot.core.domain.entity.Landmark;
import me.veldabex.boatpilot.core.domain.entity.Photo;
import me.veldabex.boatpilot.core.helpers.rxjava.RxObserver;
import me.veldabex.boatpilot.router.MainRouter;

final class LandmarkDetailsPresenter implements LandmarkDetailsContract.Presenter {
  /**
   * clear() disposes the current subscriptions but keeps the container usable, so a later start()
   * can add to it again; after dispose() any added subscription would be disposed at once.
   */
  private final CompositeDisposable mDisposeOnStop = new CompositeDisposable();
  private final LandmarkDetailsContract.View mView;
  private final LandmarkDetailsContract.Model mModel;
  private final ItemFactory mItemFactory;
  private final MainRouter mRouter;

  LandmarkDetailsPresenter(LandmarkDetailsContract.View view, LandmarkDetailsContract.Model model,
                           ItemFactory itemFactory, MainRouter router) {
    mView = view;
    mModel = model;
    mItemFactory = itemFactory;
    mRouter = router;
  }

  @Override
  public void start() {
    subscribeLandmarkDescriptor();
  }

  @Override
  public void stop() {
    mDisposeOnStop.clear();
  }

  @Override
  public void destroy() {

  }

  @Override
  public void onShareClick() {
    // If stop() runs before the first descriptor arrives, this pending request is disposed and the
    // router is never called; errors go to RxObserver::ignore instead of the router.
    Disposable d = landmark().subscribe(
      mRouter::shareLandmarkVisit,
      RxObserver::ignore
    );
    mDisposeOnStop.add(d);
  }

  @Override
  public void onAddPhotoPhotoFromGalleryClick() {
    Disposable d = landmark()
      .map(Landmark::getId)
      .subscribe(
        mRouter::addPhotoToLandmarkFromGallery,
        RxObserver::ignore
      );
    mDisposeOnStop.add(d);
  }

  @Override
  public void onAddPhotoPhotoFromCameraClick() {
    Disposable d = landmark()
      .map(Landmark::getId)
      .subscribe(
        mRouter::addPhotoToLandmarkFromCamera,
        RxObserver::ignore
      );
    mDisposeOnStop.add(d);
  }

  @Override
  public void onAddCommentClick() {
    Disposable d = landmark()
      .map(Landmark::getId)
      .subscribe(
        mRouter::addCommentToLandmark,
        RxObserver::ignore
      );
    mDisposeOnStop.add(d);
  }

  @Override
  public void onEditClick() {
    Disposable d = landmark().subscribe(
      mRouter::openLandmarkEditor,
      RxObserver::ignore
    );
    mDisposeOnStop.add(d);
  }

  @Override
  public void onSubmitReportClick() {
    mView.showSubmitReportDialog();
  }

  @Override
  public boolean onCheckAddedToFavorites() {
    return mModel.checkAddedToFavorites();
  }

  @Override
  public void onAddToFavouritesClick() {
    mModel.addToFavourites();
  }

  @Override
  public void onRemoveFromFavoritesClick() {
    mModel.removeFromFavorites();
  }

  @Override
  public void onConfirmDelete() {
    mModel.deleteLandmark();
  }

  @Override
  public void onItemClick(Item item) {
    // Only PHOTO and WEBSITE items react; any other type falls through with no effect. Each cast
    // relies on the type matching the class, e.g. a PHOTO item must be a PhotoItem.
    switch (item.getItemType()) {
      case PHOTO:
        PhotoItem photoItem = (PhotoItem) item;
        Photo photoDescriptor = photoItem.getPhotoDescriptor();
        openPhotoGallery(photoDescriptor);
        break;
      case WEBSITE:
        WebSiteItem websiteItem = (WebSiteItem) item;
        openWebSite(websiteItem.getText());
        break;
    }
  }

  private void openPhotoGallery(Photo photo) {
    Disposable subscription =
            landmark().subscribe(
                    landmark -> mRouter.openPhotoGallery(landmark.getId(), photo.getId()),
                    RxObserver::ignore);
    mDisposeOnStop.add(subscription);
  }

  private void openWebSite(String url) {
    // The analytics event fires on tap, before the landmark is resolved, so it is logged even if
    // no descriptor ever arrives.
    FBA.event("landmark_info_visit_site");
    Disposable subscription =
            landmark()
                    .subscribe(
                            landmark -> mRouter.openWebsite(landmark.getId(), url),
                            RxObserver::ignore);
    mDisposeOnStop.add(subscription);
  }

  /**
   * firstElement takes one landmark and unsubscribes. If the stream ends empty, the Maybe
   * completes without a value and the caller's success callback never runs. Work runs on io and
   * the result arrives on the main thread for the router.
   */
  private Maybe<Landmark> landmark() {
    return mModel.landmarkDescriptors()
            .firstElement()
            .map(LandmarkDescriptor::getLandmark)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
  }

  private void subscribeLandmarkDescriptor() {
    Disposable disposable =
            mModel.landmarkDescriptors()
                    .map(d -> new LandmarkDto(mItemFactory.createItems(d.getLandmark()),
                            d.isFavourite()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onLandmarkDtoReceived, RxObserver::ignore);
    mDisposeOnStop.add(disposable);
  }

  private void onLandmarkDtoReceived(LandmarkDto landmarkDto) {
    mView.setItems(landmarkDto.items);
    // The add-to-favourites control is enabled only when the landmark is not already a favourite:
    // isFavourite true gives false.
    mView.setAllowAddToFavourites(!landmarkDto.isFavourite);
  }

  @Value
  private static class LandmarkDto {
    List<Item> items;
    boolean isFavourite;
  }
}
