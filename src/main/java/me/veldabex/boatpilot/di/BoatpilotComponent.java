/*
 * Root Dagger graph for objects that live as long as the application, gathering bindings from the
 * application, network, API, DAO, effects, AIS and analytics modules under the Singleton scope.
 * Its provision methods are what dependent components such as ActivityComponent can reach. Its
 * inject methods fill the @Inject fields of objects created outside the graph, such as views, map
 * layers and fragments. BoatpilotModule needs an Application instance, from which Context,
 * Resources, preferences and the event bus are supplied.
 */
package me.veldabex.boatpilot.di;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.otto.Bus;

import dagger.Component;

import javax.inject.Singleton;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.Configuration;
import me.veldabex.boatpilot.core.domain.LandmarksDBHelper;
import me.veldabex.boatpilot.core.domain.LocalDbHelper;
import me.veldabex.boatpilot.core.domain.MediaDbHelper;
import me.veldabex.boatpilot.core.domain.dao.AdEventDao;
import me.veldabex.boatpilot.core.domain.dao.BookmarksDao;
import me.veldabex.boatpilot.core.domain.dao.CommentsDao;
import me.veldabex.boatpilot.core.domain.dao.CommonPropsDao;
import me.veldabex.boatpilot.core.domain.dao.LandmarkDao;
import me.veldabex.boatpilot.core.domain.dao.PhotoBlobDao;
import me.veldabex.boatpilot.core.domain.dao.PhotoDao;
import me.veldabex.boatpilot.core.domain.dao.PolyreportDao;
import me.veldabex.boatpilot.effects.Effects;
import me.veldabex.boatpilot.map.AgreementFragmentDialog;
import me.veldabex.boatpilot.map.LandmarkTypeSelectorView;
import me.veldabex.boatpilot.map.VtmMapView;
import me.veldabex.boatpilot.map.filtering.FilterItemView;
import me.veldabex.boatpilot.map.layers.vtm.layers.BearingLineLayer;
import me.veldabex.boatpilot.map.layers.vtm.layers.landmark.LandmarkLayer2;
import me.veldabex.boatpilot.map.layers.vtm.layers.location.LocationLayer;
import me.veldabex.boatpilot.map.layers.vtm.layers.routes.AnnotatedLineRenderer2;
import me.veldabex.boatpilot.map.layers.vtm.layers.routes.RoutePointsLabelsLayer;
import me.veldabex.boatpilot.map.routes.RouteManager2;
import me.veldabex.boatpilot.map.routes.RoutesEditVIew;
import me.veldabex.boatpilot.map.routes.RoutesShowView;
import me.veldabex.boatpilot.map.sidebar.routes2.Routes2Fragment;
import me.veldabex.boatpilot.map.sidebar.tracks2.Tracks2Fragment;
import me.veldabex.boatpilot.map.tools.ToolView;
import me.veldabex.boatpilot.map.tools.route_selection_dialog.RouteSelectionDialog;
import me.veldabex.boatpilot.messaging.MessagingComponent;
import me.veldabex.boatpilot.providers.ais.AisModule;
import me.veldabex.boatpilot.screens.landmarkcomment.AddLandmarkCommentDialogFragment;
import me.veldabex.boatpilot.screens.zoom.ZoomFragment;
import me.veldabex.boatpilot.screens.zoom.ZoomLevelHelper;
import me.veldabex.boatpilot.sync.retro.BoatpilotAPI;
import me.veldabex.boatpilot.tracker2.controls.TrackIntervalView;

/**
 * Special component, for things that living more-then activity
 * - whole application
 * - effects
 * - zero level data storage
 * ...
 */
@Singleton
@Component(modules = {BoatpilotModule.class, NetworkModule.class, BoatpilotApiModule.class, DaoModule.class, EffectsModule.class, AisModule.class, AnalyticsModule.class})
public interface BoatpilotComponent {
    
    //     global
    Application application();
    // Each provision method must have a binding in one of the listed modules or an @Inject
    // constructor, or the graph fails to build.
    Configuration configuration();
    // The Context is the Application itself, as bound in BoatpilotModule.
    Context context();
    FirebaseAnalytics analytics();

    //     data access
    SharedPreferences preferences();
    // One Retrofit client per component, built by BoatpilotApiModule with the injected
    // OkHttpClient and error parser.
    BoatpilotAPI boatpilotApi();
    PolyreportDao polyreportDao();
    LocalDbHelper localDbHelper();
    CommonPropsDao commonProps();
    Resources resources();
    // A single ZoomLevelHelper built from the application Context.
    ZoomLevelHelper zoomLevelHelper();
    AdEventDao ads();
    CommentsDao comments();
    BookmarksDao bookmarks();           // Избранное
    LandmarkDao landmarks();            // Точки
    LandmarksDBHelper landmarksDbHelper();
    PhotoDao photos();                  // Фотографии
    PhotoBlobDao blobs();
    MediaDbHelper mediaDbHelper();


    //    special
    Bus bus();

    // Singleton objects exposed here are the same instances in every activity graph that depends
    // on this component.
    Effects effects();
    MessagingComponent messagingComponent();
    RouteManager2 routeManager2();

    // Keep list of all top-level objects
    void inject(Boatpilot object);

    // Keep list of all data source objects
    void inject(LandmarkDao object);

    // And Views
    void inject(AgreementFragmentDialog object);
    // Each inject method fills the @Inject fields of an object the graph does not create. The
    // object must call it before touching those fields.
    void inject(LandmarkTypeSelectorView object);
    void inject(VtmMapView vtmMapView);
    void inject(FilterItemView filterItemView);
    void inject(BearingLineLayer bearingLineLayer);
    void inject(LandmarkLayer2 landmarkLayer2);
    void inject(LocationLayer locationLayer);
    void inject(AnnotatedLineRenderer2 annotatedLineRenderer2);
    void inject(RoutePointsLabelsLayer routePointsLabelsLayer);
    void inject(RoutesEditVIew routesEditVIew);
    void inject(RoutesShowView routesShowView);
    void inject(Routes2Fragment routes2Fragment);
    void inject(Tracks2Fragment tracks2Fragment);
    void inject(ToolView toolView);

    void inject(RouteSelectionDialog routeSelectionDialog);
    void inject(AddLandmarkCommentDialogFragment addLandmarkCommentDialogFragment);
    void inject(ZoomFragment zoomFragment);

    void inject(TrackIntervalView trackIntervalView);
}
