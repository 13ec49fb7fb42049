/*
 * Routes the activity's navigation requests to fragments, dialogs, activities, custom tabs, bus
 * events and MapActivity methods. Full-screen screens are added on top of the whole content view
 * and pushed onto the back stack, so back() closes them in turn. Dialogs use the fragment manager
 * with a fixed tag. Photo requests go out as bus events for a subscriber elsewhere.
 */
package me.veldabex.boatpilot.router;

import android.content.Intent;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.squareup.otto.Bus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import me.veldabex.boatpilot.core.domain.entity.Landmark;
import me.veldabex.boatpilot.core.helpers.rxjava.RxObserver;
import me.veldabex.boatpilot.map.MapActivity;
import me.veldabex.boatpilot.map.events.AttachPhotoEvent;
import me.veldabex.boatpilot.map.layers.vtm.RenderMode;
import me.veldabex.boatpilot.map.lightbox2.Lightbox2Activity;
import me.veldabex.boatpilot.providers.ais.Vessel;
import me.veldabex.boatpilot.screens.account2.Account2Activity;
import me.veldabex.boatpilot.screens.boadgodpurchase.BoatgodPurchase;
import me.veldabex.boatpilot.screens.landmarkcomment.AddLandmarkCommentDialogFragment;
import me.veldabex.boatpilot.screens.tutorial.TutorialFragment;
import me.veldabex.boatpilot.screens.tutorial.oneregion.OneRegionFragment;
import me.veldabex.boatpilot.screens.tutorial.oneregion.OneRegionHelper;
import me.veldabex.boatpilot.screens.vessel.VesselDetails;

/**
 * Opens the activity's other screens: full-screen fragments over the map (closed by back),
 * dialogs, activities, and the map activity's own panels.
 */
public class MainRouter {
    private final FragmentActivity activity;
    /**
     * Carries the AttachPhotoEvent posts; nothing happens unless a subscriber is registered on
     * this bus.
     */
    private final Bus bus;

    public MainRouter(FragmentActivity activity, Bus bus) {
        this.activity = activity;
        this.bus = bus;
    }

    public void back() {
        // Goes through the activity's own back handling, so the top full-screen fragment is popped
        // first.
        activity.onBackPressed();
    }

    public void openAccount() {
        activity.startActivity(new Intent(activity, Account2Activity.class));
    }

    public void openBoatgodPurchase() {
        new BoatgodPurchase().show(activity.getSupportFragmentManager(), BoatgodPurchase.class.getName());
    }

    public void openOneRegionIfNeeded() {
        // The check runs on the io scheduler and the fragment is added on the main thread. Errors
        // are dropped, so a failed check simply shows nothing.
        OneRegionHelper.shouldShow(activity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(show -> {
                    if (show) showFullScreen(new OneRegionFragment());
                }, RxObserver::ignore);
    }

    public void openVesselDetails(Vessel vessel) {
        VesselDetails.create(vessel).show(activity.getSupportFragmentManager(), VesselDetails.class.getName());
    }

    public void openAddLandmarkTutorial() {
        showFullScreen(TutorialFragment.createWithAddLandmarkScenario());
    }

    public void openEditLandmarkTutorial() {
        showFullScreen(TutorialFragment.createWithEditLandmarkScenario());
    }

    public void openDownloadMapTutorial() {
        showFullScreen(TutorialFragment.createWithDownloadMapScenario());
    }

    public void openCreateRouteTutorial() {
        showFullScreen(TutorialFragment.createWithCreateRouteScenario());
    }

    public void openPhotoGallery(String landmarkId, String photoId) {
        Lightbox2Activity.start(activity, landmarkId, photoId);
    }

    public void openWebsite(String landmarkId, String url) {
        // The url is parsed as given and opened in a Custom Tab.
        new CustomTabsIntent.Builder().build().launchUrl(activity, Uri.parse(url));
    }

    public void addPhotoToLandmarkFromGallery(String landmarkId) {
        // false marks the gallery as the source; addPhotoToLandmarkFromCamera sends true.
        bus.post(new AttachPhotoEvent(landmarkId, false));
    }

    public void addPhotoToLandmarkFromCamera(String landmarkId) {
        bus.post(new AttachPhotoEvent(landmarkId, true));
    }

    public void addCommentToLandmark(String landmarkId) {
        AddLandmarkCommentDialogFragment.create(landmarkId)
                .show(activity.getSupportFragmentManager(), AddLandmarkCommentDialogFragment.TAG);
    }

    /**
     * These two methods cast the activity, so they work only when the router was built with a
     * MapActivity.
     */
    public void openLandmarkEditor(Landmark landmark) {
        ((MapActivity) activity).showLandmarkEditor(landmark);
    }

    /**
     * A screenshot of the map around the landmark, shared with the landmark's position and title.
     */
    public void shareLandmarkVisit(Landmark landmark) {
        Intent intent = new Intent();
        // The landmark's coordinates and title travel as extras for the screenshot and share flow.
        intent.putExtra("lat", landmark.getLocation().getLatitude());
        intent.putExtra("lon", landmark.getLocation().getLongitude());
        intent.putExtra("alt_title", landmark.getTitle());
        ((MapActivity) activity).makeScreenshotAndShowShareDialog(RenderMode.MAP_SCREENSHOT, intent);
    }

    private void showFullScreen(Fragment fragment) {
        // add instead of replace keeps the map underneath. commitAllowingStateLoss lets the
        // asynchronous one-region callback commit even after state was saved, at the cost of
        // losing the fragment on restore.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }
}
