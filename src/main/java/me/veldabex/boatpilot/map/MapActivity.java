/*
 * Runs the main map screen and ties the map view, tool bar, sidebar and side panels to a
 * background service and an Otto event bus. The constructor builds the dependency graph, and
 * init() binds the views and installs the listeners for tools, routes, polygon reports, tracks and
 * the sidebar. After that the screen reacts to three input streams: view callbacks, @Subscribe bus
 * handlers, and service events routed through onServiceEvent. Handlers share state such as
 * routeMode, navChecked, isInEditMode and sidebarState, and push it to the views through
 * updateRouteMode and the back-stack listener. Actions that need sign-in go through
 * AuthenticatorActivity with an AT_* code and continue in onActivityResult. Actions that need a
 * permission continue in onRequestPermissionsResult.
 */
package me.veldabex.boatpilot.map;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.annimon.stream.function.Function;
import com.facebook.CallbackManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import fr.tvbarthel.intentshare.IntentShare;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import javax.inject.Inject;

import me.drakeet.support.toast.ToastCompat;
import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.Configuration;
import me.veldabex.boatpilot.MainActivity;
import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.ad.radar.AdCache;
import me.veldabex.boatpilot.ad.radar.ImView;
import me.veldabex.boatpilot.ad.radar.events.AdPopupEvent;
import me.veldabex.boatpilot.analitics.FBA;
import me.veldabex.boatpilot.common_service.CommonServiceClient;
import me.veldabex.boatpilot.common_service.keeper.shared.KeeperConfiguration2;
import me.veldabex.boatpilot.common_service.maps.shared.MapsDownloadCommand;
import me.veldabex.boatpilot.common_service.misc.shared.ReportType;
import me.veldabex.boatpilot.common_service.misc.shared.ServiceEvent;
import me.veldabex.boatpilot.common_service.misc.shared.ServiceRequest;
import me.veldabex.boatpilot.core.domain.TracksDbHelperCln;
import me.veldabex.boatpilot.core.domain.dao.AdEventDao;
import me.veldabex.boatpilot.core.domain.dao.LandmarkDao;
import me.veldabex.boatpilot.core.domain.dao.PhotoBlobDao;
import me.veldabex.boatpilot.core.domain.dao.PhotoDao;
import me.veldabex.boatpilot.core.domain.entity.AccountType;
import me.veldabex.boatpilot.core.domain.entity.Landmark;
import me.veldabex.boatpilot.core.domain.entity.MapEntity;
import me.veldabex.boatpilot.core.domain.entity.Photo;
import me.veldabex.boatpilot.core.domain.entity.PhotoBlob;
import me.veldabex.boatpilot.core.domain.entity.Polyreport;
import me.veldabex.boatpilot.core.domain.entity.Route;
import me.veldabex.boatpilot.core.domain.entity.TrackSaveEntity;
import me.veldabex.boatpilot.core.helpers.ClipboardHelper;
import me.veldabex.boatpilot.core.helpers.FileUtils;
import me.veldabex.boatpilot.core.helpers.LogHelper;
import me.veldabex.boatpilot.core.helpers.MapsRepository;
import me.veldabex.boatpilot.core.helpers.NativeNotification;
import me.veldabex.boatpilot.core.helpers.Syslog;
import me.veldabex.boatpilot.core.helpers.Utils;
import me.veldabex.boatpilot.core.helpers.rxjava.RxObserver;
import me.veldabex.boatpilot.di.ActivityComponent;
import me.veldabex.boatpilot.di.DaggerActivityComponent;
import me.veldabex.boatpilot.di.MainActivityModule;
import me.veldabex.boatpilot.effects.Effects;
import me.veldabex.boatpilot.hud2.HUD3;
import me.veldabex.boatpilot.hud2.NavigationCircle2;
import me.veldabex.boatpilot.hud2.RouteMode;
import me.veldabex.boatpilot.inapp.InappManager;
import me.veldabex.boatpilot.map.events.AttachPhotoEvent;
import me.veldabex.boatpilot.map.events.CenterToPointEvent;
import me.veldabex.boatpilot.map.events.ChangeRouteModeEvent;
import me.veldabex.boatpilot.map.events.LandmarkPhotoAddedEvent;
import me.veldabex.boatpilot.map.events.LandmarkRejectedEvent;
import me.veldabex.boatpilot.map.events.LandmarkSelectedEvent;
import me.veldabex.boatpilot.map.events.PermissionsGrantedEvent;
import me.veldabex.boatpilot.map.events.RouteDeleteEvent;
import me.veldabex.boatpilot.map.events.RouteLoadEvent;
import me.veldabex.boatpilot.map.events.RoutePointChangeIndexEvent;
import me.veldabex.boatpilot.map.events.RoutePointDeleteEvent;
import me.veldabex.boatpilot.map.events.TrackCreatedEvent;
import me.veldabex.boatpilot.map.events.UpdateMapEvent;
import me.veldabex.boatpilot.map.filtering.FilterPanelView;
import me.veldabex.boatpilot.map.layers.landmarks.LandmarkType;
import me.veldabex.boatpilot.map.layers.vtm.RenderMode;
import me.veldabex.boatpilot.map.layers.vtm.layers.CrossLayer;
import me.veldabex.boatpilot.map.layers.vtm.layers.landmark.LandmarkLayer2;
import me.veldabex.boatpilot.map.layers.vtm.layers.landmark.LandmarkLayerTap;
import me.veldabex.boatpilot.map.layers.vtm.layers.landmark.OnItemsGestureListener;
import me.veldabex.boatpilot.map.layers.vtm.layers.poly_report.PolyEditView;
import me.veldabex.boatpilot.map.layers.vtm.layers.poly_report.PolyReportEvent;
import me.veldabex.boatpilot.map.layers.vtm.layers.poly_report.PolyReportView;
import me.veldabex.boatpilot.map.layers.vtm.layers.tracker.TrackerPathLayer2;
import me.veldabex.boatpilot.map.routes.RouteManager2;
import me.veldabex.boatpilot.map.routes.RoutesEditVIew;
import me.veldabex.boatpilot.map.routes.RoutesEditViewListener;
import me.veldabex.boatpilot.map.routes.RoutesShowView;
import me.veldabex.boatpilot.map.routes.RoutesShowViewListener;
import me.veldabex.boatpilot.map.search.SearchFragment;
import me.veldabex.boatpilot.map.sidebar.MenuItem;
import me.veldabex.boatpilot.map.sidebar.SideBarView;
import me.veldabex.boatpilot.map.sidebar.bookmarks.FavoritesFragment;
import me.veldabex.boatpilot.map.sidebar.maps.MapsFragment;
import me.veldabex.boatpilot.map.sidebar.routes2.Routes2Fragment;
import me.veldabex.boatpilot.map.sidebar.settings2.Settings3Fragment;
import me.veldabex.boatpilot.map.sidebar.tracks2.Tracks2Fragment;
import me.veldabex.boatpilot.map.tools.ToolView;
import me.veldabex.boatpilot.map.tools.route_selection_dialog.RouteSelectionDialog;
import me.veldabex.boatpilot.map.trigger.TriggerDialog;
import me.veldabex.boatpilot.map.utils.AutostartCheck;
import me.veldabex.boatpilot.map.utils.CoordsFormatter;
import me.veldabex.boatpilot.map.utils.Dialogs;
import me.veldabex.boatpilot.providers.ais.Vessel;
import me.veldabex.boatpilot.router.MainRouter;
import me.veldabex.boatpilot.screens.TitledFragment;
import me.veldabex.boatpilot.screens.boadgodpurchase.BoatgodPurchaseOfferEvent;
import me.veldabex.boatpilot.screens.faq.FaqFragment;
import me.veldabex.boatpilot.screens.keeper_settings3.KeeperSettingsActivity3;
import me.veldabex.boatpilot.screens.landmark.details.LandmarkDetailsFragment;
import me.veldabex.boatpilot.screens.landmark.editor.LandmarkEditorFragment;
import me.veldabex.boatpilot.screens.landmark.editor.events.FinishEditLandmarkEvent;
import me.veldabex.boatpilot.screens.landmark.editor.events.LandmarkEditorCoordinatesLockChangedEvent;
import me.veldabex.boatpilot.screens.landmark.editor.events.LandmarkEditorNewCoordinatesCancel;
import me.veldabex.boatpilot.screens.landmark.editor.events.StartEditLandmarkEvent;
import me.veldabex.boatpilot.screens.landmarkcomment.AddLandmarkCommentDialogFragment;
import me.veldabex.boatpilot.screens.notifications.NotificationsFragment;
import me.veldabex.boatpilot.screens.share.ShareScreenActivity;
import me.veldabex.boatpilot.screens.syslog.SyslogFragment;
import me.veldabex.boatpilot.screens.tracklog.TrackLogActivity;
import me.veldabex.boatpilot.screens.zoom.ZoomFragment;
import me.veldabex.boatpilot.screens.zoom.ZoomLevelHelper;
import me.veldabex.boatpilot.social.AuthenticatorActivity;
import me.veldabex.boatpilot.social.ShareContent;
import me.veldabex.boatpilot.sync.AdSyncThread;
import me.veldabex.boatpilot.tracker2.TrackAnimator;
import me.veldabex.boatpilot.tracker2.controls.TrackIntervalView;
import me.veldabex.boatpilot.userdata.UserDataTools;
import me.veldabex.boatpilot.userdata.UserProfile;
import me.veldabex.boatpilot.widget.BPAlertDialog;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.oscim.core.BoundingBox;
import org.oscim.core.GeoPoint;
import org.oscim.core.MapPosition;
import org.oscim.event.Event;
import org.oscim.map.Map;
import org.oscim.map.ViewController;
import org.oscim.utils.animation.Easing;

/**
 * Implements the sidebar's menu listener, so sidebar taps call onMenuItemSelected directly.
 * Notification URLs, the Keeper settings result and the messages tool button reuse the same method
 * to open side screens.
 */
public class MapActivity extends MainActivity implements SideBarView.OnMenuItemClickListener {

    /**
     * Request code for the camera plus storage prompt made by busAttachPhotoEvent. When neither
     * permission is granted, onRequestPermissionsResult drops the pending photo request.
     */
    private static final int MY_CAMERA_PERMISSION = 1001;

    /**
     * Request code for the location prompt in requestGPS. Its result either shows a toast and
     * applies follow-position, or explains that GPS is needed.
     */
    public static final int MY_GPS_PERMISSION = 1002;
    /**
     * Request code for the storage prompt made before a screenshot. When it is granted, the
     * screenshot held in lastScreenshotRenderMode and lastScreenshotIntent is taken again.
     */
    private static final int MY_STORAGE_PERMISSION = 1004;

    /**
     * Action codes passed to AuthenticatorActivity.execute. After sign-in, the matching case in
     * onActivityResult carries on with the action.
     */
    public static final int AT_SHOW_LANDMARK_EDITOR = 3;

    public static final int AT_SHARE_MAPVIEW = 2;
    public static final int AT_ENABLE_POLY_MODE = 4;
    public static final int AT_SHOW_ACCOUNT = 6;
    /**
     * Also used as the request code of the gallery picker in busAttachPhotoEvent. onActivityResult
     * compares against it to tell gallery photos from camera photos.
     */
    public static final int AT_ADD_LANDMARK = 1;

    /**
     * SharedPreferences key holding the enabled landmark filter groups as a set of names. startMap
     * reads it and applyFilter writes it.
     */
    public static final String FILTERS = "filters";
    /**
     * Request code for KeeperSettingsActivity3. When that activity returns the ACTION_SETTINGS
     * action, onActivityResult opens the settings side screen.
     */
    public static final int RC_KEEPER_SETTINGS = 5;

    /**
     * Extra read by performIntent for edit-landmark intents; createEditLandmarkIntent puts the
     * landmark id here.
     */
    private static final String EXTRA_LANDMARK_ID = "landmark_id";
    /**
     * Tag and back-stack name of every fragment opened from the sidebar menu. onBackPressed checks
     * it to reopen the sidebar after such a fragment is popped.
     */
    private static final String SECOND_MENU_LEVEL_FRAGMENT_TAG = "secondMenuLevelFragment";
    /**
     * Tag and back-stack name of the details fragment. showLandmarkDetails pops an existing entry
     * with this name before pushing a new one, and closeLandmarkDetails looks it up.
     */
    private static final String LANDMARK_DETAILS_FRAGMENT_TAG = LandmarkDetailsFragment.class.getName();

    /**
     * Built in inject() during construction, and returned by getActivityComponent.
     */
    private ActivityComponent activityComponent;

    @Inject
    PhotoDao photoDao;
    @Inject
    SharedPreferences preferences;
    /**
     * Holds the loaded route and its current point index; the route panels, route dialogs and
     * route bus handlers all read and move it.
     */
    @Inject
    RouteManager2 routeManager;
    @Inject
    AdEventDao adsDao;
    @Inject
    PhotoBlobDao photoBlobDao;
    @Inject
    LandmarkDao landmarks;
    @Inject
    Configuration configuration;
    @Inject
    Effects effects;
    @Inject
    MainRouter router;
    @Inject
    Bus eventBus;
    @BindView(R.id.navigation_circle)
    NavigationCircle2 navigationCircle;
    @BindView(R.id.tools)
    public ToolView toolsView;
    @BindView(R.id.crossLayer)
    CrossLayer crossLayer;
    @BindView(R.id.routeModeToggle)
    ToggleButton navMode;
    @BindView(R.id.sidebar)
    SideBarView sidebar;
    @BindView(R.id.rlAlert)
    RelativeLayout rlAlert;
    @BindView(R.id.sideFragment)
    View sideFragmentContainer;
    @BindView(R.id.im)
    ImView imView;
    @BindView(R.id.routes_show)
    RoutesShowView routesShowView;
    @BindView(R.id.routes_edit)
    RoutesEditVIew routesEditView;
    @BindView(R.id.poly_edit)
    PolyEditView polyEditView;
    @BindView(R.id.filter_track)
    TrackIntervalView trackInterval;
    @BindView(R.id.tvAlertText)
    TextView tvAlertText;
    @BindView(R.id.left_shadow)
    View shadow_left;

    /**
     * Gives the minimum zoom level for a landmark type; showCreateLandmarkDialog zooms to one
     * level past it.
     */
    @Inject
    ZoomLevelHelper zoomLevelHelper;

    /**
     * Current route interaction mode. Tool toggles, route dialogs and bus events change it, and
     * each change is followed by updateRouteMode so panels, HUD and map agree.
     */
    RouteMode routeMode = RouteMode.NONE;

    /**
     * Whether the navigation layer is on. It starts true and is pushed to the cross layer, the HUD
     * and the map in onStart and updateRouteMode.
     */
    private boolean navChecked = true;

    Unbinder unbinder;
    /**
     * HUD bound to this activity. It is hidden while a side fragment is shown and shown again when
     * the last back-stack entry is popped.
     */
    public final HUD3 hud = new HUD3(this);
    /**
     * Gets activity results in onActivityResult only when neither the sign-in branch nor the
     * Keeper settings branch consumed them.
     */
    public final CallbackManager mCallbackManager = CallbackManager.Factory.create();
    /**
     * Subscriptions cancelled in onStop, such as the landmark lookup in onEditLandmarkAction, so
     * their results are not delivered to a stopped screen.
     */
    private final CompositeDisposable disposeOnStop = new CompositeDisposable();
    /**
     * Main-thread handler created in init(). It runs the delayed focus in showLandmarkDetails and
     * the timed back presses in pressBack2Times.
     */
    private Handler handler;
    /**
     * True while the landmark editor or the search screen is open. In this state map touches hide
     * the soft keyboard instead of closing details, and onBackPressed checks the editor for
     * unsaved changes.
     */
    private boolean isInEditMode = false;

    // camera output file for landmark photos
    private File mTemp;
    /**
     * Queue of landmarks to show in the popup view. Long presses and AdPopupEvent fill it; the
     * handler set in initAd displays each one.
     */
    private AdCache adCache = new AdCache();

    /**
     * Render mode and share intent of a screenshot that is waiting for the storage permission.
     * Both are written to the saved instance state so the retry still works after recreation.
     */
    private RenderMode lastScreenshotRenderMode = RenderMode.MAP;
    private Intent lastScreenshotIntent = null;

    /**
     * Panel in R.id.llTriggerContainer that shows landmark promotions and polygon moderation
     * messages; initTriggerDialog creates it.
     */
    private TriggerDialog triggerDialog;
    /**
     * Initialised in init(). busBoatgodPurchaseOffer opens the purchase screen only after it
     * reports being initialised.
     */
    public final InappManager inappManager = new InappManager();
    /**
     * Landmark id waiting for a photo. While it is non-null, new AttachPhotoEvents are ignored. It
     * is cleared once the photo row is stored, when the camera or picker returns a result other
     * than RESULT_OK, or when both camera and storage permissions are refused. It is kept across
     * recreation.
     */
    private String requestPhoto_lanadmark_id;

    /**
     * Assigned in init(); most map state is read and changed through it.
     */
    public VtmMapView mapView;

    private static final String TAG = LogHelper.makeLogTag(MapActivity.class);
    /**
     * Set by the track toggle and cleared by hideTrackFilter. changeHudVisibility reopens the
     * track filter if it is still set when a non-landmark side fragment becomes current.
     */
    private boolean isTrackModeOn;
    /**
     * Created on first use in showLandmarkFilter and reused afterwards, so its checks persist
     * between openings.
     */
    private PopupWindow filterPopup;
    /**
     * Null when nothing from the sidebar is open, "menu" while the sidebar is shown, or the simple
     * class name of the fragment last opened from it.
     */
    private String sidebarState = null;
    /**
     * Set when details are opened while the search screen is current, so the next back press from
     * details or the editor goes back to search.
     */
    private boolean backShouldShowSearch = false;

    final UserDataTools userDataTools = new UserDataTools(Boatpilot.applicationComponent().configuration());

    /**
     * Creation time of this instance in milliseconds. It is added to every lifecycle log line to
     * tell instances apart.
     */
    private long aid = System.currentTimeMillis();

    /**
     * Works out on a worker thread whether the map must be limited to the demo region. That
     * happens only when there is no active or connecting network and no map has status DOWNLOADED.
     * The flag starts true, so if the connectivity check throws, the map stays limited.
     */
    public void checkShowOnlyDemo(final boolean zoomToOneRegion) {
        Log.d("app", "checkShowOnlyDemo(" + zoomToOneRegion + ")");

        Utils.newThread(() -> {
            int downloaded_maps = MapsRepository.getStatusCount(MapsRepository.getInstance().getMaps(), MapEntity.Status.DOWNLOADED);

            boolean showDemoRegionOnly = true;

            try {
                final ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                boolean isConnectedToNetwork = (activeNetwork != null && activeNetwork.isConnectedOrConnecting());

                // Example: offline with 2 downloaded maps gives false, online with 0 gives false,
                // and offline with 0 keeps true.
                if (isConnectedToNetwork || downloaded_maps > 0) {
                    showDemoRegionOnly = false;
                }
            } catch (Exception e) {
                Log.d("app", "checkShowOnlyDemo", e);
            }

            // Copied into an effectively final local so the posted lambda can capture it.
            final boolean showOnlyDemoRegion = showDemoRegionOnly;

            // limitToDemoRegion works on the view, so the call is posted back to the UI thread;
            // zoomToOneRegion is passed through unchanged.
            mapView.post(() -> {
                mapView.limitToDemoRegion(showOnlyDemoRegion, zoomToOneRegion);
            });
        });
    }

    public MapActivity() {
        inject();

        Syslog.i("Created activity " + this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("test", "onCreate(" + savedInstanceState + ") aid = " + aid);
        Log.d("test", "Process: " + Utils.getProcessName());
        Syslog.i("onCreate() activity = " + this + ", aid = " + aid + ", process = " + Utils.getProcessName());
        // A window feature must be requested before content is set, so this runs before
        // super.onCreate and setContentView. Failures are ignored and the window then keeps its
        // default title and flags.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            // do nothing
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.map);

        // Needs the layout inflated just above, because it binds views and looks up the map view.
        init();

        // A fresh start handles the launch intent and may open a single region. A recreation skips
        // both and instead restores the screenshot, photo and camera-file state written by
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            performIntent(getIntent());
            this.router.openOneRegionIfNeeded();
        } else {
            if (savedInstanceState.containsKey("lastScreenshotIntent")) {
                lastScreenshotIntent = savedInstanceState.getParcelable("lastScreenshotIntent");
            }
            if (savedInstanceState.containsKey("lastScreenshotRenderMode")) {
                try {
                    // The mode was saved as an ordinal. An out-of-range value throws and leaves
                    // the MAP default in place.
                    lastScreenshotRenderMode = RenderMode.values()[savedInstanceState.getInt("lastScreenshotRenderMode")];
                } catch (Exception e) {
                    // do nothing
                }
            }
            if (savedInstanceState.containsKey("requestPhoto_lanadmark_id")) {
                requestPhoto_lanadmark_id = savedInstanceState.getString("requestPhoto_lanadmark_id");
            }
            // Restoring the camera output path lets a photo taken while the activity was recreated
            // still be read in onActivityResult.
            if (savedInstanceState.containsKey("mTemp")) {
                try {
                    mTemp = new File(savedInstanceState.getString("mTemp"));
                } catch (Exception e) {
                    // do nothing
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only non-null values are written, which matches the containsKey checks in onCreate.
        super.onSaveInstanceState(outState);
        if (lastScreenshotIntent != null) {
            outState.putParcelable("lastScreenshotIntent", lastScreenshotIntent);
        }
        if (lastScreenshotRenderMode != null) {
            // The enum is saved by ordinal, so reordering RenderMode constants changes which mode
            // a saved value restores to.
            outState.putInt("lastScreenshotRenderMode", lastScreenshotRenderMode.ordinal());
        }
        if (requestPhoto_lanadmark_id != null) {
            outState.putString("requestPhoto_lanadmark_id", requestPhoto_lanadmark_id);
        }
        if (mTemp != null) {
            outState.putString("mTemp", mTemp.getPath());
        }
    }

    @Override
    public ActivityComponent getActivityComponent() {
        return activityComponent;
    }

    private void inject() {
        activityComponent = DaggerActivityComponent.builder()
                .boatpilotComponent(Boatpilot.applicationComponent())
                .mainActivityModule(new MainActivityModule(this))
                .build();

        activityComponent.inject(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        Log.d("test", "onStart() aid = " + aid);
        Syslog.i("onStart() activity = " + this + ", aid = " + aid + ", process = " + Utils.getProcessName());

        // Shows the non-cancellable agreement dialog while the "isWasFirstLunch" flag is true or
        // missing. busAgreementDialogAccepted stores whatever boolean the dialog's event carries.
        if (preferences.getBoolean("isWasFirstLunch", true)) {
            AgreementFragmentDialog fragmentDialog = new AgreementFragmentDialog().newInstance();
            fragmentDialog.setCancelable(false);
            fragmentDialog.show(getSupportFragmentManager(), "");
        }

        // Runs on every start, so stored filters and the landmark, input and polygon listeners are
        // applied again each time the screen comes back.
        startMap();

        // Reapplies the navigation layer state to the cross layer and the HUD, and refreshes the
        // HUD's route segment.
        crossLayer.setNavChecked(navChecked);
        hud.setNavChecked(navChecked);
        hud.notifyRouteSegmentChanged();
    }

    @Override
    public void onStop() {
        Log.d("test", "onStop() aid = " + aid);
        Syslog.i("onStop() activity = " + this + ", aid = " + aid + ", process = " + Utils.getProcessName());

        super.onStop();

        // clear() disposes pending subscriptions but leaves the container usable for the next
        // start.
        disposeOnStop.clear();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.d("test", "onRestoreInstanceState(" + savedInstanceState + ") aid = " + aid);
        Syslog.i("onRestoreInstanceState(" + savedInstanceState + ") activity = " + this + ", aid = " + aid + ", process = " + Utils.getProcessName());

        super.onRestoreInstanceState(savedInstanceState);

        // The AIS toggle state comes back with the view hierarchy during
        // super.onRestoreInstanceState, so the AIS layer is synced to the toggle afterwards.
        if (toolsView.isAisToggleChecked()) {
            mapView.showAis();
        } else {
            mapView.hideAis();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d("test", "MapActivity.onResume() aid = " + aid);
        Syslog.i("onResume() activity = " + this + ", aid = " + aid + ", process = " + Utils.getProcessName());

        // If the track toggle is still checked, the track filter is rebuilt in live mode (no saved
        // track) and its interval refreshed.
        if (toolsView != null && toolsView.getTrackToggle().isChecked()) {
            showTrackFilter(null);
            trackInterval.forceIntervalUpdate();
        }

        // Rechecks the demo-region limit without zooming, reapplies the route mode, then asks the
        // service for navigation status.
        checkShowOnlyDemo(false);
        updateRouteMode();

        CommonServiceClient.getInstance().serviceRequest(ServiceRequest.Type.NAVIGATION_STATUS);

        try {
            // A landmark id left in preferences by an interrupted edit reopens the editor.
            // resetTempLandmark removes the id when editing ends through the usual paths.
            if (preferences.contains("temp_landmark_id")) {
                String temp_landmark_id = preferences.getString("temp_landmark_id", null);
                showLandmarkEditor(LandmarkEditorFragment.create(temp_landmark_id));
            }
        } catch (Exception e) {
            Log.e("test", "MapActivity.onResume()", e);
        }
    }

    @Subscribe
    public void busAgreementDialogAccepted(AgreementEvent agreementDialogEvent) {
        preferences.edit().putBoolean("isWasFirstLunch", agreementDialogEvent.getBoolean()).apply();
    }

    /**
     * True when the landmark editor is the fragment in the side container.
     */
    private boolean isLandmarkEditing() {
        Fragment sideFragment = getSupportFragmentManager().findFragmentById(R.id.sideFragment);
        return sideFragment instanceof LandmarkEditorFragment;
    }

    /**
     * Loads the stored filter groups, falling back to LandmarkType.FilterGroup.toSet(), applies
     * them to the landmark layer and updates the filter indicator on the tool bar.
     */
    private void startMap() {
        Set<String> filters = preferences.getStringSet(FILTERS, LandmarkType.FilterGroup.toSet());
        mapView.setLandmarkFilter(filters);

        String filterCount = mapView.landmarks().getFilterCountForIndicator();
        toolsView.setFilterIndicator(filterCount);

        if (mapView.landmarks() != null) {
            mapView.landmarks().setOnItemsGestureListener(new OnItemsGestureListener<LandmarkLayer2.LandmarkMarker>() {

                @Override
                public boolean onItemsSingleTapUp(List<LandmarkLayer2.LandmarkMarker> list) {
                    // Taps are consumed but ignored while a polygon report is drawn or the editor
                    // is open, so they cannot open details.
                    if (routeMode == RouteMode.POLY || isLandmarkEditing())
                        return true;

                    // Overlapping markers: their landmarks are collected synchronously and offered
                    // in a selection dialog. A single marker opens its details directly.
                    if (list.size() > 1) { // Show dialog to select
                        List<Landmark> lmList = Observable.fromIterable(list)
                                .map(LandmarkLayer2.LandmarkMarker::getLandmark)
                                .toList()
                                .blockingGet();

                        showLandmarkSelectionDialog(lmList);
                    } else {
                        Landmark lm = list.get(0).getLandmark();
                        Log.d("app", "lm = " + lm + ", gp = " + lm.getLocation());
                        showLandmarkDetails(lm);

                        // The analytics type is the type name in lower case with spaces turned
                        // into underscores; for example "Boat Ramp" is sent as "boat_ramp".
                        FBA.event("select_landmark", "type", LandmarkType.fromLandmark(lm).getName().toLowerCase().replaceAll(" ", "_"));
                    }
                    return true;
                }

                @Override
                public boolean onItemsLongPress(List<LandmarkLayer2.LandmarkMarker> list) {
                    // A long press queues the first landmark under the finger for the popup,
                    // except while drawing a polygon report.
                    if (routeMode != RouteMode.POLY) {
                        adCache.queue(list.get(0).getLandmark());
                    }
                    return true;
                }
            });
        }

        mapView.map().input.bind((Map.InputListener) (event, motionEvent) -> {
            if (!isInEditMode) {
                // Outside edit mode, an input event of type LandmarkLayerTap closes any open
                // details panel.
                if (event instanceof LandmarkLayerTap) {
                    closeLandmarkDetails();
                }
            } else {
                // In edit or search mode, touching the map hides the soft keyboard of the focused
                // view.
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null) {
                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
            }
        });

        mapView.getPolyViewBodyLayer().setPolyReportClickListener(items -> {
            // Polygons can overlap; show the moderation message of the first one
            triggerDialog.showPolygon(((Polyreport) items.get(0)).getModerationMessage());

            // Each selected polygon's description goes to the debug log.
            for (Object item : items) {
                Log.d("app", "Selected " + ((Polyreport) item).getDescription());
            }
        });
    }

    /**
     * Only the open-view, notification and edit-landmark actions are handled. Other launch intents
     * are ignored.
     */
    private void performIntent(Intent intent) {
        // A null action matches neither branch, so the intent is ignored.
        String action = intent.getAction();

        // Open-view actions, and any action starting with NativeNotification.ACTION, carry a "url"
        // extra that is run as a notification command. Parse failures are ignored.
        if (ServiceEvent.ACTION_OPEN_VIEW.equals(action) || action != null && action.startsWith(NativeNotification.ACTION)) {
            try {
                parseAndRunNotificationCommand(intent.getStringExtra("url"));
            } catch (Exception ignored) {
            }
        } else if (ACTION_EDIT_LANDMARK.equals(action)) {
            String landmarkId = intent.getStringExtra(EXTRA_LANDMARK_ID);
            // Edit intents without a landmark id do nothing.
            if (landmarkId != null) {
                onEditLandmarkAction(landmarkId);
            }
        }
    }

    /**
     * Acts only on URIs with scheme "boatpilot", and the host picks the target. "maps", "settings"
     * and "messages" open the matching side screen, and "landmark" loads the landmark named by the
     * "id" query parameter. Other schemes, unknown hosts and any exception, including the one
     * Uri.parse throws for a null string, are ignored.
     */
    public void parseAndRunNotificationCommand(String notificationUrl) {
        try {
            Uri uri = Uri.parse(notificationUrl);
            if ("boatpilot".equals(uri.getScheme())) {

                String host = uri.getHost();

                if ("maps".equals(host)) {
                    onMenuItemSelected(MenuItem.Type.MAPS);
                } else if ("settings".equals(host)) {
                    onMenuItemSelected(MenuItem.Type.SETTINGS);
                } else if ("messages".equals(host)) {
                    onMenuItemSelected(MenuItem.Type.MESSAGES);
                } else if ("landmark".equals(host)) {
                    String landmarkId = uri.getQueryParameter("id");

                    // The landmark is loaded on a worker thread. If it is found, a
                    // LandmarkSelectedEvent is posted, and its handler focuses the map and opens
                    // details. A missing landmark does nothing.
                    Utils.newThread(() -> {
                        Landmark lm = Boatpilot.applicationComponent().landmarks().queryForId(landmarkId);
                        if (lm != null) {
                            Boatpilot.applicationComponent().bus().post(new LandmarkSelectedEvent(lm));
                        }
                    });
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Called once from onCreate after setContentView. Views are bound first because the cross
     * layer, navigation circle and tool views are used below. The saved map position is restored
     * before the tool, route and sidebar listeners are installed.
     */
    private void init() {
        Log.d("test", "MapActivity.init() aid = " + aid);
        Syslog.i("MapActivity.init() activity = " + this + ", aid = " + aid + ", process = " + Utils.getProcessName());

        unbinder = ButterKnife.bind(this);
        // The back-stack listener keeps the toolbar and HUD in step with the side fragment on
        // every push and pop.
        getSupportFragmentManager().addOnBackStackChangedListener(mOnBackStackChangedListener);

        eventBus.register(this);

        // Service events go to onServiceEvent, with this activity as the listener key.
        CommonServiceClient.getInstance().serviceEvent.addListener(this, e -> onServiceEvent(e));

        handler = new Handler();

        mapView = findViewById(R.id.mapView);
        // The overlay views draw on the same map instance the map view owns.
        crossLayer.setMap(mapView.map());
        navigationCircle.setMap(mapView.map());

        // Asks for location at most once per instance, because requestGPS checks gpsIsRequested.
        requestGPS();

        restoreState();

        initToolbar();
        initEditRoutes();
        initShowRoutes();
        initPolyEdit();
        initSidebar();
        initVersion();
        initTriggerDialog();

        new ZoomHelper(getApplicationContext(), effects, mapView.map())
                .setZoomButtons(
                        findViewById(R.id.zoom_in),
                        findViewById(R.id.zoom_out),
                        findViewById(R.id.zoom_background));

        mapView.setAisLayerGestureListener(vessel -> onVesselClick(vessel));

        // Starts the sidebar and tools from the locally stored account type; a later ACCOUNT_TYPE
        // service event replaces it.
        initAdminFeatures();
        initAd();
        new AdSyncThread(adsDao, Boatpilot.applicationComponent().boatpilotApi()).start();
        inappManager.init(this);
        // Runs last, after every view and listener is ready for the replies.
        checkIn();

        Log.d("app", "MapActivity.init() /");
    }

    /**
     * Dispatches service events by type; types without a case are ignored. Parameters are read
     * from the event bundle with the defaults given, so for example a NOTIFICATION without
     * "unread_count" shows 0.
     */
    private void onServiceEvent(ServiceEvent se) {
        switch (se.eventType) {
            case ACCOUNT_TYPE:
                accountTypeReceived(se.extractAccountType());
                break;
            case LANDMARKS_UPDATED:
                // The refresh waits 1000 ms, then clears the DAO cache before forcing the markers
                // and the map to redraw, so the markers read fresh data.
                mapView.postDelayed(() -> {
                    landmarks.clearCache();
                    mapView.landmarkLayer.forceUpdateMarkers();
                    mapView.map().updateMap();
                }, 1000);
                break;
            case POLYREPORTS_UPDATED:
                mapView.getPolyViewBodyLayer().forceUpdate();
                break;
            case KEEPER_CONFIGURATION:
                processKeeperConfiguration(se.params);
                break;
            case KEEPER_ALERT:
                processAlert(se.params);
                break;
            case NOTIFICATION:
                int unread_count = se.param("unread_count", 0);
                toolsView.updateNotifications(unread_count);
                break;
            case TRACK_UPDATED:
                // Track layers are refreshed only when the update is flagged as a location update.
                if (se.param("location_update", false)) {
                    mapView.getTrackerPathLayer().getController().refresh();
                    mapView.getAnchorPathLayer().refreshData();
                }
                break;
            case MAPS_DOWNLOAD_STATE:
                processMapsDownloadState(se.params);
                break;
            case LANDMARK_PROMOTION:
                String landmark_id = se.param("landmark_id", null);
                String message = se.param("message", null);

                processLandmarkPromotion(landmark_id, message);
                break;
            case OPEN_VIEW:
                parseAndRunNotificationCommand(se.param("url", null));
                break;
            case REQUEST_DISABLE_OPTIMIZATIONS:
                processRequestDisableOptimizations();
                break;
            case BOATGOD_FOUND:
                processBoatgodFound(se.params);
                break;
            case CONNECTIVITY:
                // A connectivity change rechecks the demo-region limit without zooming.
                checkShowOnlyDemo(false);
                break;
        }
    }

    /**
     * Runs on the UI thread through mapView.post. The event must carry ssid, host and a port: a
     * missing string, or a port left at the -1 default, skips the dialog. The {{ssid}}, {{host}}
     * and {{port}} placeholders in the message template are replaced; for example port 8080
     * becomes the text "8080". Any exception is ignored.
     */
    private void processBoatgodFound(Bundle params) {
        mapView.post(() -> {
            try {
                final String ssid = params.getString("ssid");
                final String host = params.getString("host");
                final int port = params.getInt("port", -1);

                if (ssid == null || host == null || port == -1)
                    return;

                final String message = getString(R.string.boatgod_found_text)
                        .replace("{{ssid}}", ssid)
                        .replace("{{host}}", host)
                        .replace("{{port}}", "" + port);

                AlertDialog.Builder builder = new AlertDialog.Builder(MapActivity.this, R.style.AlertDialogTheme);
                builder.setTitle(R.string.boatgod_found_caption)
                        .setMessage(message)
                        .setPositiveButton(R.string.connect, (dialog, which) -> {
                            // Connecting sends two requests in order: first host and port as
                            // settings, then a state request with need_connect set.
                            Bundle pb = new Bundle();
                            pb.putString("host", host);
                            pb.putInt("port", port);
                            CommonServiceClient.getInstance().serviceRequest(ServiceRequest.Type.BOATGOD_SETTINGS, pb);

                            Bundle cb = new Bundle();
                            cb.putBoolean("need_connect", true);
                            CommonServiceClient.getInstance().serviceRequest(ServiceRequest.Type.BOATGOD_STATE, cb);
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            } catch (Exception ignored) {
            }
        });
    }

    /**
     * Runs on the UI thread. The settings button first tries AutostartCheck.start. When that
     * returns false, it opens the app's details settings page in a new task that is kept out of
     * recents and history. Dismissing the dialog by either button tells the service the request
     * was shown.
     */
    private void processRequestDisableOptimizations() {
        mapView.post(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(MapActivity.this, R.style.AlertDialogTheme);
            builder.setMessage(R.string.request_disable_optimizations_dialog_text)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.settings, (dialog, which) -> {
                        if (!AutostartCheck.start(this)) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_HISTORY);
                            startActivity(intent);
                        }
                    })
                    .setOnDismissListener(dialog -> CommonServiceClient.getInstance().serviceRequest(ServiceRequest.Type.DISABLE_OPTIMIZATIONS_REQUESTED))
                    .show();
        });
    }

    void processMapsDownloadState(Bundle params) {
        // A download or deletion changes the available maps and landmarks, so the landmark cache
        // is cleared and the demo limit rechecked with zooming to one region allowed.
        if (params.containsKey("downloaded") || params.containsKey("deleted")) {
            landmarks.clearCache();
            checkShowOnlyDemo(true);
        }
        // The cellular-download checkbox follows the service's flag only when the key is present.
        if (params.containsKey("via_cellular")) {
            boolean via_cellular = params.getBoolean("via_cellular", false);
            toolsView.setCellularCheckBox(via_cellular);
        }
    }

    /**
     * Events without a "message" key are ignored. Otherwise the text appears in the alert bar,
     * which stays until it is tapped, and the alert effect plays.
     */
    void processAlert(Bundle params) {
        if (params.containsKey("message")) {
            tvAlertText.setText(params.getString("message"));
            rlAlert.setVisibility(View.VISIBLE);
            effects.onAlert();
        }
    }

    void processKeeperConfiguration(Bundle params) {
        // "enabled" defaults to false when the bundle lacks it.
        boolean working = params.getBoolean("enabled", false);
        KeeperConfiguration2 kc = KeeperConfiguration2.fromBundle(params);
        mapView.keeperConfiguration(working, kc);
    }

    /**
     * Asks the service for the keeper configuration, the maps download state and the notification
     * status. Each reply comes back as a service event handled in onServiceEvent.
     */
    void checkIn() {
        // This is client initialization moment: activity started (or restored) and user is entering.

        // Request Keeper Configuration / Enabled and Alert state:
        CommonServiceClient.getInstance().serviceRequest(ServiceRequest.Type.KEEPER_CONFIGURATION);

        // request maps downloads
        Bundle bun = new Bundle();
        bun.putSerializable("command", MapsDownloadCommand.STATE);
        CommonServiceClient.getInstance().serviceRequest(ServiceRequest.Type.MAPS_COMMAND, bun);

        CommonServiceClient.getInstance().serviceRequest(ServiceRequest.Type.NOTIFICATION_STATUS);

    }

    private final void initAdminFeatures() {
        // Uses the account type stored locally until the service reports one.
        accountTypeReceived(userDataTools.getAccountType());
    }

    private void accountTypeReceived(AccountType accountType) {
        sidebar.setAccountType(accountType);
        toolsView.setAccountType(accountType);
    }

    /**
     * Shows the back button when the sidebar is open or any fragment is on the back stack. The
     * title comes from a TitledFragment and falls back to the app name when it is empty or the
     * fragment is not titled. The maps screen shows the region tools. Details and the editor hide
     * the primary and menu buttons, while any other fragment, or none, shows them.
     */
    private void updateToolbarState(Fragment sideFragment, FragmentManager fm) {
        if (sidebar.getVisibility() == View.VISIBLE || (fm.getBackStackEntryCount() > 0)) {
            toolsView.showBackButton();
        } else {
            toolsView.hideBackButton();
        }

        if (sideFragment instanceof TitledFragment) {
            String title = ((TitledFragment) sideFragment).getTitle(MapActivity.this);
            if (TextUtils.isEmpty(title)) {
                toolsView.setTitle(R.string.app_name);
            } else {
                toolsView.setTitle(title);
            }
        } else {
            toolsView.setTitle(R.string.app_name);
        }
        if (sideFragment instanceof MapsFragment) {
            toolsView.showRegionsLayoutToolsView();
        } else {
            toolsView.hideRegionsLayoutToolsView();
            if (sideFragment instanceof LandmarkEditorFragment ||
                    sideFragment instanceof LandmarkDetailsFragment) {
                toolsView.hidePrimaryButtonsGroup();
                toolsView.hideBarMenuButtons();
            } else {
                toolsView.showPrimaryButtonsGroup();
                toolsView.showBarMenuButtons();
            }
        }
    }

    /**
     * When the current side fragment is neither details nor the editor, route mode is reapplied
     * and the track filter reopened if track mode is still on. Otherwise the track filter is
     * hidden.
     */
    private void changeHudVisibility(Fragment sideFragment) {
        if (!(sideFragment instanceof LandmarkEditorFragment)
                && !(sideFragment instanceof LandmarkDetailsFragment)) {

            updateRouteMode();
            if (isTrackModeOn) {
                showTrackFilter(null);
            }

        } else {
            hideTrackFilter();

            // Opening details or the editor turns the navigation layer back on if it was on before
            // track mode switched it off.
            if (navLayerStateBeforeTracksEnabled) {
                toolViewInstrumentListener.navLayerToggled(true);
            }
        }

    }

    /**
     * Runs after each back-stack change, so toolbar state and HUD visibility follow pushes and
     * pops alike.
     */
    private final FragmentManager.OnBackStackChangedListener mOnBackStackChangedListener = () -> {
        FragmentManager fm = getSupportFragmentManager();
        Fragment sideFragment = fm.findFragmentById(R.id.sideFragment);

        updateToolbarState(sideFragment, fm);
        changeHudVisibility(sideFragment);
    };

    private boolean gpsIsRequested = false;
    /**
     * Remembers whether the navigation layer was on before track mode turned it off. Leaving track
     * mode or opening a side screen uses it to turn the layer back on.
     */
    private boolean navLayerStateBeforeTracksEnabled = false;

    /**
     * Pushes routeMode and navChecked to every dependent view. The route toggle is on for any mode
     * except NONE and POLY, and the polygon toggle only for POLY. Only the panel matching EDIT,
     * SHOW or POLY is visible; any other mode hides all three.
     */
    private void updateRouteMode() {
        toolsView.toggleRouteEdit(routeMode != RouteMode.NONE && routeMode != RouteMode.POLY);
        toolsView.togglePolyBug(routeMode == RouteMode.POLY);

        routesEditView.setVisibility(routeMode == RouteMode.EDIT ? View.VISIBLE : View.GONE);
        routesShowView.setVisibility(routeMode == RouteMode.SHOW ? View.VISIBLE : View.GONE);
        polyEditView.setVisibility(routeMode == RouteMode.POLY ? View.VISIBLE : View.GONE);

        hud.setNavChecked(navChecked);
        hud.setRouteMode(routeMode);
        mapView.setRouteMode(navChecked, routeMode);

        crossLayer.setNavChecked(navChecked);
        hud.notifyRouteSegmentChanged();
    }

    /**
     * Synchronized, and guarded by gpsIsRequested, so the permission check and dialog run at most
     * once per activity instance.
     */
    public synchronized void requestGPS() {
        if (gpsIsRequested) {
            return;
        }

        gpsIsRequested = true;

        boolean FINE_LOCATION_PERMISSION_GRANTED = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // Background location is a separate permission only from Android 10 (API level Q). Below
        // that it counts as granted.
        boolean BACKGROUND_LOCATION_PERMISSION_GRANTED = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;

        boolean hasPermissions = FINE_LOCATION_PERMISSION_GRANTED && BACKGROUND_LOCATION_PERMISSION_GRANTED;

        // With both permissions, the service is asked whether disabling optimizations should be
        // requested.
        if (hasPermissions) {
            CommonServiceClient.getInstance().serviceRequest(ServiceRequest.Type.SHOULD_REQUEST_DISABLE_OPTIMIZATIONS);
        } else {
            // Otherwise an explanation comes first. OK requests only fine location below Q, or
            // fine plus background location from Q on, and the answer arrives in
            // onRequestPermissionsResult under MY_GPS_PERMISSION.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.you_should_grant_gps)
                    .setMessage(R.string.location_permission_details)
                    .setPositiveButton(R.string.ok, (e, s) -> {
                        ActivityCompat.requestPermissions(
                                this,
                                Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                                    ? new String[] { Manifest.permission.ACCESS_FINE_LOCATION }
                                    : new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION },
                                MY_GPS_PERMISSION);
                    })
                    .show();
        }
    }

    private void initSidebar() {
        if (sidebar != null) {
            sidebar.setOnMenuItemClickListener(this);
        }
    }

    /**
     * Sets how queued ad landmarks are shown.
     */
    private void initAd() {
        // The UI work is wrapped in runOnUiThread, so the handler can be called from any thread.
        // Each display is logged as a popup view. A click logs the click, opens details and hides
        // the popup, and the click listener is replaced for each landmark shown.
        adCache.handler = new Function<Landmark, Void>() {

            @Override
            public Void apply(Landmark lm) {
                MapActivity.this.runOnUiThread(() -> {
                    imView.show(lm.getTitle(), lm.getDescription(), LandmarkType.fromLandmark(lm).getResource());
                    adsDao.logPopupView(lm);
                    imView.setOnClickListener(v -> {
                        adsDao.logPopupClick(lm);
                        showLandmarkDetails(lm);
                        imView.hide();
                    });
                });
                return null;
            }
        };
    }

    private void initEditRoutes() {
        routesEditView.setListener(new RoutesEditViewListener() {
            @Override
            public void onNext() {
                routeManager.moveToNextPoint();
            }

            @Override
            public void onPrevious() {
                routeManager.moveToPreviousPoint();
            }

            @Override
            public void onAdd() {
                // A new point is placed at the current map center.
                routeManager.addRoutePoint(mapView.map().getMapPosition());
            }

            @Override
            public void onRemove() {
                // Deletes the point the route manager currently points at.
                routeManager.deleteRoutePoint(routeManager.getCurrentPointIndex());
            }

            @Override
            public void onSave() {
                Dialogs.checkRouteSave(MapActivity.this, routeManager, effects, result -> {
                    // Both positive and negative answers end editing and switch to SHOW at the
                    // point nearest the map. Any other result keeps EDIT mode.
                    if (result == Dialogs.DialogResult.POSITIVE || result == Dialogs.DialogResult.NEGATIVE) {
                        routeManager.moveToNearestPoint();
                        routeMode = RouteMode.SHOW;
                        updateRouteMode();
                    }
                });
            }
        });
    }

    private void initShowRoutes() {
        routesShowView.setListener(new RoutesShowViewListener() {
            @Override
            public void onNext() {
                routeManager.moveToNextPoint();
            }

            @Override
            public void onPrevious() {
                routeManager.moveToPreviousPoint();
            }

            @Override
            public void onEdit() {
                // Edit mode needs a loaded route; without one the mode falls back to NONE.
                routeMode = routeManager.getCurrentRoute() != null ? RouteMode.EDIT : RouteMode.NONE;
                updateRouteMode();
            }
        });
    }

    private void initPolyEdit() {
        polyEditView.setListener(viewId -> {
            switch (viewId) {
                case R.id.add:
                    // Polygon points, like route points, are placed at the current map center.
                    mapView.getPolyReportController().addPoint(mapView.map().getMapPosition().getGeoPoint());
                    break;
                case R.id.next:
                    mapView.getPolyReportController().nextPoint();
                    break;
                case R.id.previous:
                    mapView.getPolyReportController().previousPoint();
                    break;
                case R.id.remove:
                    mapView.getPolyReportController().removePoint();
                    break;
                case R.id.save: {
                    PolyReportView reportView = new PolyReportView(this);
                    BPAlertDialog reportDialog = new BPAlertDialog(this);
                    reportDialog.setView(reportView.getView());

                    DialogInterface.OnClickListener noListener = null;
                    // Buttons are created with a null listener; the real positive handler is
                    // installed in the show listener below.
                    reportDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.report), noListener);
                    reportDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), noListener);
                    reportDialog.setOnCancelListener(dialog -> Log.d("app", "builder onCancelListener"));
                    // Back presses and outside touches cannot close it, so only its buttons do.
                    reportDialog.setCancelable(false);
                    reportDialog.setCanceledOnTouchOutside(false);

                    // The positive button closes the dialog only when the report is valid
                    reportDialog.setOnShowListener(dialog -> ((BPAlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
                        // An invalid form leaves the dialog open and sends nothing.
                        if (reportView.isValid()) {
                            dialog.dismiss();
                            try {
                                // The drawn points are read from the "poly_report" preference, a
                                // JSON object with a "points" array. A missing or unparsable value
                                // throws and is ignored, so no report is sent, though the dialog
                                // has already closed.
                                String polyReport = Boatpilot.applicationComponent().preferences().getString("poly_report", null);
                                JsonArray points = new JsonParser().parse(polyReport).getAsJsonObject().getAsJsonArray("points");

                                // The report carries three fields: the points array, and the
                                // description and option from the form.
                                JsonObject report = new JsonObject();
                                report.add("points", points);
                                report.addProperty("description", reportView.getDescription());
                                report.addProperty("option", reportView.getOption());

                                sendPolyReport(report);

                                // After sending, the drawing is cleared and the screen leaves
                                // polygon mode.
                                mapView.getPolyReportController().clearPoints();
                                routeMode = RouteMode.NONE;
                                updateRouteMode();
                            } catch (Exception ignored) {
                            }
                        }
                    }));
                    reportDialog.show();
                    break;
                }
            }
        });
    }

    /**
     * The report goes to the service as JSON text under "text", with report type POLY. The toast
     * only confirms that sending was scheduled, and a toast failure is just logged.
     */
    private void sendPolyReport(JsonObject report) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("report_type", ReportType.POLY);
        bundle.putString("text", report.toString());
        CommonServiceClient.getInstance().serviceRequest(ServiceRequest.Type.SEND_REPORT, bundle);

        try {
            ToastCompat.makeText(MapActivity.this, R.string.your_report_scheduled_to_send_succesfully, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.d("app", "sendPolyReport", e);
        }
    }

    @Subscribe
    public void busPolyReportEvent(PolyReportEvent event) {
        try {
            // The panel's send button is shown only while the drawn polygon is valid.
            polyEditView.showSendButton(event.isValid);
        } catch (Exception ignored) {
        }
    }

    /**
     * Handles tool bar buttons; every toggle callback returns the state it was given.
     */
    private final ToolView.InstrumentsListener toolViewInstrumentListener = new ToolView.InstrumentsListener() {
        @Override
        public void onSettingClicked(View v) {
            toggleSidebar();
        }

        @Override
        public void onBackClicked(View v) {
            onBackPressed();
        }

        @Override
        public void onCellularNetworkDownloadClicked(boolean cellularStatus) {
            // Cellular-download clicks are forwarded only when the maps screen is the side
            // fragment.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.sideFragment);
            if (fragment instanceof MapsFragment) {
                ((MapsFragment) fragment).cellularNetworkDownloadClicked(cellularStatus);
            }
        }

        @Override
        public boolean navModeToggled(boolean toggleState) {
            // Outside route work (NONE or POLY), up to two side levels are closed and the route to
            // show or edit is resolved. While a route is shown or edited, saving is confirmed
            // first, then the mode returns to NONE at the nearest point.
            if (routeMode == RouteMode.NONE || routeMode == RouteMode.POLY) {
                pressBack2Times();
                resolveRouteDialog();
            } else {
                Dialogs.checkRouteSave(MapActivity.this, routeManager, effects, result -> {
                    if (result == Dialogs.DialogResult.POSITIVE || result == Dialogs.DialogResult.NEGATIVE) {
                        routeManager.moveToNearestPoint();
                        routeMode = RouteMode.NONE;
                        updateRouteMode();
                    }
                });
            }

            return toggleState;
        }

        @Override
        public boolean polyBugModeToggled(boolean toggleState) {
            // Turning polygon mode on needs sign-in; the AT_ENABLE_POLY_MODE case in
            // onActivityResult completes it. Turning it off returns to NONE at once.
            if (toggleState) {
                AuthenticatorActivity.execute(MapActivity.this, AT_ENABLE_POLY_MODE, null, false);
            } else {
                routeMode = RouteMode.NONE;
                updateRouteMode();
            }

            return toggleState;
        }

        @Override
        public boolean currentPositionToggled(boolean toggleState) {
            FBA.event("follow_position", "state", toggleState ? "on" : "off");
            // The map follows the device position only while this toggle is on; the choice is also
            // reported to analytics.
            mapView.setFollowPosition(toggleState);
            return toggleState;
        }

        @Override
        public boolean aisToggled(boolean toggleState) {
            if (toggleState) {
                mapView.showAis();
            } else {
                mapView.hideAis();
            }
            return toggleState;
        }

        @Override
        public boolean navLayerToggled(boolean toggleState) {
            // The remembered flag is cleared before calling onTrackToggled(false), because that
            // method turns the layer back on when the flag is set, which would call this method
            // again. Afterwards the flag records the new state, so turning the layer on leaves it
            // true.
            navChecked = toggleState;
            updateRouteMode();

            navLayerStateBeforeTracksEnabled = false;
            if (toggleState) {
                onTrackToggled(false);
            }
            navLayerStateBeforeTracksEnabled = toggleState;
            FBA.event("tools_nav", "state", toggleState ? "on" : "off");
            return toggleState;
        }

        @Override
        public boolean onFilterToggled(boolean toggleState) {
            if (toggleState) {
                showLandmarkFilter();
            } else {
                hideLandmarkFilter();
            }
            return toggleState;
        }

        @Override
        public boolean onTrackToggled(boolean toggleState) {
            // Records track mode first, so changeHudVisibility sees it even before the delayed
            // steps run.
            isTrackModeOn = toggleState;
            if (toggleState) {
                // Up to two side levels are closed; 200 ms later the navigation layer goes off
                // while the remembered state is kept, both toggles are set and the live track
                // filter opens. Example: nav on, so the flag is true; navLayerToggled(false) sets
                // it false, and it is restored to true.
                pressBack2Times(() -> {
                    boolean navWasEnabled = navLayerStateBeforeTracksEnabled;
                    navLayerToggled(false);
                    navLayerStateBeforeTracksEnabled = navWasEnabled;
                    toolsView.toggleNav(false);
                    toolsView.toggleTrack(toggleState);
                    showTrackFilter(null);
                });
            } else {
                // Turning tracks off hides the filter and turns the navigation layer back on if it
                // was on before.
                hideTrackFilter();

                if (navLayerStateBeforeTracksEnabled) {
                    navLayerToggled(true);
                    toolsView.toggleNav(true);
                }
            }
            return toggleState;
        }

        @Override
        public void addLandmarkTap(View v) {
            // Adding a landmark needs sign-in; the AT_ADD_LANDMARK case in onActivityResult opens
            // the type selection dialog.
            AuthenticatorActivity.execute(MapActivity.this, AT_ADD_LANDMARK, null, false);
        }

        @Override
        public void onBoatguardClicked(View button) {
            effects.onClick();
            final Intent intent = new Intent(MapActivity.this, KeeperSettingsActivity3.class);
            // The result comes back under RC_KEEPER_SETTINGS.
            startActivityForResult(intent, RC_KEEPER_SETTINGS);
        }

        @Override
        public void onMessagesClicked(View v) {
            onMenuItemSelected(MenuItem.Type.MESSAGES);
        }
    };

    private void initToolbar() {
        toolsView.setInstrumentsListener(toolViewInstrumentListener);
    }

    private void initTriggerDialog() {
        triggerDialog = new TriggerDialog((LinearLayout) findViewById(R.id.llTriggerContainer), new TriggerDialog.Callback() {
            @Override
            public void onShowLandmark(Landmark landmark) {
                // Posts the same event as a map selection, so the map focuses the landmark and
                // opens its details.
                eventBus.post(new LandmarkSelectedEvent(landmark));
            }

            @Override
            public void onDismissLandmark() {
                // Clears the highlight placed by processLandmarkPromotion and redraws, on the UI
                // thread.
                mapView.post(() -> {
                    mapView.getTriggerHighlightLayer().clear();
                    mapView.requestRender();
                });
            }

            @Override
            public void onDismissPolygon() {
            }
        });
    }

    @OnClick(R.id.rlAlert)
    public void closeAlertClick() {
        // INVISIBLE hides the alert bar but keeps its space in the layout.
        rlAlert.setVisibility(View.INVISIBLE);
    }

    private void initVersion() {
    }

    /**
     * The flag is written before the dialog shows, so the explanation appears only once while the
     * preference persists. The follow-up runs when the dialog is dismissed, or at once on later
     * calls.
     */
    private void showPolyInfoIntroDialog(Runnable then) {
        String prefName = "poly_info_intro_dialog_shown";
        if (!preferences.getBoolean(prefName, false)) {
            preferences.edit().putBoolean(prefName, true).apply();

            new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                    .setMessage(R.string.poly_report_explanation)
                    .setPositiveButton(R.string.ok, null)
                    .setOnDismissListener(dialogInterface -> then.run())
                    .show();
        } else {
            then.run();
        }
    }

    /**
     * Counts saved routes inside the visible bounding box. Exactly one is shown at its nearest
     * point, two or more open a selection dialog, and none starts a new route in edit mode.
     * Example: 3 routes in view open the dialog.
     */
    private void resolveRouteDialog() {
        BoundingBox bb = mapView.map().getBoundingBox(0);
        ArrayList<Route> routes = routeManager.getRoutesWithinBoundingBox(bb);

        int routesNearby = routes.size();

        if (routesNearby == 1) {
            routeMode = RouteMode.SHOW;
            routeManager.loadRoute(routes.get(0));
            routeManager.moveToNearestPoint();

            updateRouteMode();

            FBA.event("route_dialog", "result", "show");
        } else if (routesNearby > 1) {
            FBA.event("route_dialog", "result", "dialog");

            RouteSelectionDialog.show(MapActivity.this, mapView.map().getMapPosition().getGeoPoint(), (mode, route) -> {
                switch (mode) {
                    case SHOW:
                        routeMode = RouteMode.SHOW;
                        routeManager.loadRoute(route);
                        routeManager.moveToNearestPoint();
                        break;
                    // Editing an existing route starts at its last point; a null route means the
                    // user chose to create a new one.
                    case EDIT:
                        routeMode = RouteMode.EDIT;
                        if (route != null) {
                            routeManager.loadRoute(route);
                            routeManager.moveToLastPoint();
                        } else {
                            routeManager.createRoute();
                        }
                        break;
                    case NONE:
                        routeMode = RouteMode.NONE;
                        break;
                }
                // Applies whichever mode was picked, including NONE.
                updateRouteMode();
            });
        } else {
            createRoute();

            FBA.event("route_dialog", "result", "new");
        }
    }

    /**
     * Starts a new route in the route manager and switches the screen to edit mode.
     */
    public void createRoute() {
        routeManager.createRoute();

        routeMode = RouteMode.EDIT;
        updateRouteMode();
    }

    /**
     * Flips the sidebar and reports the new state to analytics.
     */
    private void toggleSidebar() {
        if (sidebar.getVisibility() == View.VISIBLE) {
            hideSidebar();
            FBA.event("sidebar_toggle", "state", "off");
        } else {
            showSidebar();
            FBA.event("sidebar_toggle", "state", "on");
        }
    }

    private boolean isTrackFilterVisible() {
        return trackInterval.getVisibility() == View.VISIBLE;
    }

    /**
     * Leaves track mode: the anchor path comes back, the tracker path and boat layers are turned
     * off, the map position is saved and any playback stops.
     */
    private void hideTrackFilter() {
        isTrackModeOn = false;
        trackInterval.setVisibility(View.GONE);
        toolsView.toggleTrack(false);
        mapView.getAnchorPathLayer().setEnabled(true);
        mapView.getTrackerPathLayer().setEnabled(false);
        mapView.getTrackerBoatLayer().setEnabled(false);
        saveState();

        stopTrackAnimation();
    }

    /**
     * Runs on the UI thread through post. An existing animator is stopped and dropped. The path,
     * boat layer and HUD play state are then reset, and navigation status requested, whether or
     * not an animator existed.
     */
    void stopTrackAnimation() {
        Log.d("hud3", "stopTrackAnimation()");
        mapView.post(() -> {
            if (trackAnimator != null) {
                trackAnimator.stop();

                trackAnimator = null;
                trackInterval.setTrackPlaying(false);
            }

            mapView.getTrackerPathLayer().getController().setPlaying(false);
            mapView.getTrackerBoatLayer().fillFromTrackAnimator(null);

            hud.setTrackPlaying(false);

            CommonServiceClient.getInstance().serviceRequest(ServiceRequest.Type.NAVIGATION_STATUS);
        });
    }

    /**
     * Animator of the current playback; null when nothing is playing.
     */
    private TrackAnimator trackAnimator = null;
    /**
     * Set by onRewind so the next animator callback does not overwrite the slider's requested
     * position; that callback clears it.
     */
    boolean rewinding = false;
    /**
     * Last playback position and duration; onPlay uses them to resume, and they are reset each
     * time the filter opens.
     */
    long lastPos = 0;
    long lastDuration = 0;
    /**
     * Time bounds of the saved track being shown, or -1 in live mode. onPlay resumes only when the
     * played interval matches them.
     */
    long lastStartTime = -1;
    long lastEndTime = -1;

    /**
     * Opens the track panel. A null track means live mode: no play mode, a 0-to-0 selection, and
     * both bounds marked -1. A saved track enables play mode, selects its time range and puts the
     * play position at its start. The landmark filter popup is closed first.
     */
    public void showTrackFilter(TrackSaveEntity track) {
        hideLandmarkFilter();
        lastPos = lastDuration = 0;
        long time_start = 0;
        long time_end = 0;

        // Track mode swaps the anchor path for the tracker path and boat layers; hideTrackFilter
        // swaps them back.
        mapView.getAnchorPathLayer().setEnabled(false);
        mapView.getTrackerPathLayer().setEnabled(true);
        mapView.getTrackerBoatLayer().setEnabled(true);

        if (track != null) {
            time_start = track.timeStart;
            lastStartTime = time_start;
            time_end = track.timeEnd;
            lastEndTime = time_end;
        } else {
            lastStartTime = lastEndTime = -1;
        }

        final TrackerPathLayer2.Controller trackController = mapView.getTrackerPathLayer().getController();

        trackController.setPlayMode(track != null);
        trackController.setSelected(time_start, time_end);

        if (track != null) {
            trackController.setPlayPosition(time_start);
        }

        // show track filter
        trackInterval.setAlwaysPlaying(track != null);
        trackInterval.setTimeBoundsFromTrack(track);
        trackInterval.setTrackIntervalChangedListener(new TrackIntervalView.OnTrackIntervalChanged() {
            @Override
            public void updateInterval(Date startTime, Date endTime) {
                // Moving the interval bounds reselects the path between them and redraws it.
                trackController.setSelected(startTime.getTime(), endTime.getTime());
                trackController.refresh();
            }

            // Starts playback of the chosen interval. The path and HUD switch to playing before
            // the animator is created.
            @Override
            public void onPlay(Date startTime, Date endTime) {
                SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                sf.setTimeZone(TimeZone.getTimeZone("UTC"));

                mapView.getTrackerPathLayer().getController().setPlaying(true);

                hud.setTrackPlaying(true);
                trackInterval.setTrackPlaying(true);

                // The animator reports progress through this callback. Each call clears the busy
                // indicator and posts the map, HUD and slider updates to the UI thread.
                trackAnimator = new TrackAnimator(startTime.getTime(), endTime.getTime(), trackAnimator -> {
                    trackInterval.setBusy(false);

                    mapView.post(() -> {
                        // While not stopped, the path's play position, the boat marker and the HUD
                        // follow the animator's course time.
                        if (trackAnimator.getState() != TrackAnimator.State.STOPPED) {
                            mapView.getTrackerPathLayer().getController().setPlayPosition(trackAnimator.getCourseTime());
                            mapView.getTrackerBoatLayer().fillFromTrackAnimator(trackAnimator);

                            hud.fillFromTrackAnimator(trackAnimator);
                        }

                        // The position is recorded on every tick, so a stopped playback can later
                        // resume from where it was.
                        lastPos = trackAnimator.getPos();
                        lastDuration = trackAnimator.getDuration();

                        // Progress is skipped right after a rewind, since the slider already shows
                        // the requested position.
                        if (!rewinding && trackAnimator.getState() != TrackAnimator.State.STOPPED) {
                            trackInterval.setTrackPlayingProgress(trackAnimator.getPos(), trackAnimator.getDuration());
                        }
                        rewinding = false;

                        // A stopped animator triggers the same cleanup as stopTrackAnimation,
                        // inline on the UI thread.
                        if (trackAnimator.getState() == TrackAnimator.State.STOPPED) {
                            // Stop animation
                            if (MapActivity.this.trackAnimator != null) {
                                MapActivity.this.trackAnimator.stop();
                                MapActivity.this.trackAnimator = null;
                                trackInterval.setTrackPlaying(false);
                            }

                            mapView.getTrackerPathLayer().getController().setPlaying(false);
                            mapView.getTrackerBoatLayer().fillFromTrackAnimator(null);

                            hud.setTrackPlaying(false);

                            CommonServiceClient.getInstance().serviceRequest(ServiceRequest.Type.NAVIGATION_STATUS);
                        }

                        // Unless the animator reports a gap, the map follows the boat. The frame
                        // is the map area above the track panel, built from its four corners; a
                        // boat outside it pans the map there in 500 ms with sine easing. Example:
                        // a 1920 px tall map with a 300 px panel gives a frame bottom at y = 1620.
                        if (!trackAnimator.isGapped()) {
                            final ViewController vc = mapView.map().viewport();

                            List<GeoPoint> fp = new ArrayList<>();
                            fp.add(vc.fromScreenPoint(0, 0));
                            fp.add(vc.fromScreenPoint(mapView.getWidth(), 0));
                            float frameBottom = mapView.getHeight() - trackInterval.getHeight();
                            fp.add(vc.fromScreenPoint(0, frameBottom));
                            fp.add(vc.fromScreenPoint(mapView.getWidth(), frameBottom));

                            BoundingBox frame = new BoundingBox(fp);

                            if (trackAnimator.getLocation() != null && !frame.contains(trackAnimator.getLocation())) {
                                mapView.post(() -> mapView.map().animator().animateTo(500, trackAnimator.getLocation(), 1, true, Easing.Type.SINE_INOUT));
                            }
                        }
                    });
                });
                trackAnimator.start();

                // A finished playback, with position at or past the duration, restarts from zero.
                if (lastPos >= lastDuration) {
                    lastPos = 0;
                }

                // Playback resumes from the last position only when the same interval is played
                // again. A different start or end time, or a first play (no duration yet), starts from zero.
                if (startTime.getTime() == lastStartTime && endTime.getTime() == lastEndTime && lastDuration > 0) {
                    // Example: stopped at 400 of 1000 on the same track interval, playback
                    // continues at 400.
                    trackAnimator.rewind(lastPos, lastDuration);
                }
            }

            @Override
            public void onRewind(long position, long duration) {
                // With an animator running, the jump is applied and the panel marked busy until
                // the next callback. The position is stored either way, so a later play of the
                // same interval resumes there.
                if (trackAnimator != null) {
                    rewinding = true;
                    trackAnimator.rewind(position, duration);
                    trackInterval.setBusy(true);
                }

                lastPos = position;
                lastDuration = duration;
            }

            @Override
            public void onStop() {
                stopTrackAnimation();
            }

            @Override
            public void onSave(Date timeStart, Date timeEnd) {
                // Saving needs at least one tracked location in the interval; otherwise an error
                // dialog says no data was tracked.
                long locationsCount = TracksDbHelperCln.getInstance().locationCountWithin(timeStart.getTime(), timeEnd.getTime());

                if (locationsCount > 0) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(MapActivity.this, R.style.AlertDialogTheme);
                    alert.setTitle("Save track");

                    LinearLayout layout = new LinearLayout(alert.getContext());
                    layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                    final EditText input = new EditText(alert.getContext());
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    int margin = alert.getContext().getResources().getDimensionPixelSize(R.dimen.dialog_content_margin);
                    lp.setMargins(margin, 0, margin, 0);
                    input.setMaxLines(1);
                    input.setTextColor(getResources().getColor(R.color.black));
                    input.setSingleLine();
                    input.setHint("Track name");
                    input.requestFocus();

                    layout.addView(input, lp);
                    alert.setView(layout);

                    alert.setPositiveButton("Save", (dialog, whichButton) -> {
                        effects.onClick();
                        // Saves the typed name, possibly empty, over the selected interval. The
                        // callback gets the saved track, or null on failure.
                        TracksDbHelperCln.getInstance().saveTrack(input.getText().toString(), timeStart.getTime(), timeEnd.getTime(),

                                savedTrack -> {
                                    if (savedTrack != null) {
                                        // Listeners learn of the new track, and the path selection
                                        // is set to the saved interval.
                                        eventBus.post(new TrackCreatedEvent(savedTrack));
                                        mapView.getTrackerPathLayer().getController().setSelected(timeStart.getTime(), timeEnd.getTime());
                                    } else {
                                        showTrackCreationError(getString(R.string.internal_error_occured));
                                    }
                                });
                    });

                    alert.setNegativeButton("Cancel", (dialog, whichButton) -> {
                        effects.onClick();
                    });
                    alert.show();
                    // The keyboard is requested in a post, so the field is already attached to the
                    // shown dialog.
                    input.post(() -> {
                        InputMethodManager inputMethodManager = (InputMethodManager) MapActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
                    });
                } else {
                    showTrackCreationError(getString(R.string.no_data_tracked));
                }
            }
        });

        trackInterval.setVisibility(View.VISIBLE);
        mapView.getTrackerPathLayer().setEnabled(true);
        mapView.getTrackerBoatLayer().setEnabled(true);

        // Center on the latest tracked position if it arrives within 3 seconds
        final long request_start_ms = System.currentTimeMillis();

        // Example: an answer after 2500 ms recenters the map, one after 3500 ms is dropped. Only
        // the center changes; the rest of the current map position is kept.
        TracksDbHelperCln.getInstance().getLatestPosition(point -> {
            if (point != null) {
                if ((System.currentTimeMillis() - request_start_ms) < 3000) {
                    mapView.post(() -> {
                        MapPosition pos = mapView.map().getMapPosition();
                        pos.setPosition(point);
                        mapView.setMapPosition(pos);
                    });
                }
            }
        });
    }

    private void showTrackCreationError(String errorMessage) {
        // A null message shows nothing.
        if (errorMessage != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MapActivity.this, R.style.AlertDialogTheme);
            builder.setTitle(R.string.error)
                    .setMessage(errorMessage)
                    .setPositiveButton(R.string.ok, (dialogInterface, i) -> dialogInterface.dismiss())
                    .show();
        }
    }

    private void onVesselClick(Vessel vessel) {
        // Vessel taps on the AIS layer open the vessel details screen through the router.
        router.openVesselDetails(vessel);
    }

    @Subscribe
    public void busRouteLoad(RouteLoadEvent event) {
        // A newly loaded route changes the segment the HUD shows.
        hud.notifyRouteSegmentChanged();
    }

    @Subscribe
    public void busRouteDelete(RouteDeleteEvent event) {
        // Deleting the route ends any route mode.
        routeMode = RouteMode.NONE;
        updateRouteMode();
    }

    @Subscribe
    public void busRoutePointDelete(RoutePointDeleteEvent event) {
        // After a point is deleted the map refreshes. Unless position following is on or no point
        // is current (index -1), the map animates to the new current point; the element list is
        // locked while it is read by index.
        mapView.map().updateMap(true);
        if (routeManager.getCurrentPointIndex() != -1 && !mapView.isFollowPosition()) {
            synchronized (event.route.getElements()) {
                GeoPoint currentPoint = (GeoPoint) event.route.getElements().get(routeManager.getCurrentPointIndex());
                mapView.map().animator().animateTo(currentPoint);
            }
        }

        hud.notifyRouteSegmentChanged();
    }

    @Subscribe
    public void busRoutePointChangeIndex(RoutePointChangeIndexEvent event) {
        // Animates to the newly current point under the same conditions and lock as a deletion,
        // then redraws the map and refreshes the HUD segment.
        if (routeManager.getCurrentPointIndex() != -1 && !mapView.isFollowPosition()) {
            synchronized (event.route.getElements()) {
                GeoPoint currentPoint = (GeoPoint) event.route.getElements().get(routeManager.getCurrentPointIndex());
                mapView.map().animator().animateTo(currentPoint);
            }
        }
        mapView.map().render();

        hud.notifyRouteSegmentChanged();
    }

    @Subscribe
    public void busChangeRouteMode(ChangeRouteModeEvent event) {
        // Lets other screens set the route mode; the views update at once.
        routeMode = event.routeMode;
        updateRouteMode();
    }


    @Subscribe
    public void busUpdateMap(UpdateMapEvent event) {
        // Reapplies route state to all views before redrawing.
        updateRouteMode();
        mapView.map().render();
    }

    @Subscribe
    public void busBoatgodPurchaseOffer(BoatgodPurchaseOfferEvent event) {
        // Purchase offers are ignored until the in-app manager is initialised.
        if (inappManager.isInitialized()) {
            this.router.openBoatgodPurchase();
        }
    }

    private void hideLandmarkFilter() {
        // Dismisses only a popup that exists and is showing, so it is safe to call at any time.
        if (filterPopup != null && filterPopup.isShowing()) {
            filterPopup.dismiss();
        }
    }

    /**
     * The popup is built once; later calls show the same panel with its earlier checks.
     */
    private void showLandmarkFilter() {
        if (filterPopup == null) {
            FilterPanelView filterPanelView = new FilterPanelView(this);

            filterPopup = new PopupWindow();
            filterPopup.setWidth(getResources().getDimensionPixelSize(R.dimen.filter_window_width));
            filterPopup.setHeight(getResources().getDimensionPixelSize(R.dimen.filter_window_height));
            filterPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.filter_background, null));
            filterPopup.setContentView(filterPanelView);
            filterPopup.setFocusable(true);

            // Filters are applied whenever the panel reports a change, and again when it closes.
            filterPanelView.initWithCallback(() -> {
                applyFilter(filterPanelView);
            });

            if (mapView.landmarks() != null) {
                filterPanelView.setCheckedFilters(mapView.landmarks().getFilters());
            }

            // Closing unchecks the filter tool, applies and stores the filters, saves the map
            // position and redraws on the UI thread.
            filterPopup.setOnDismissListener(() -> {
                toolsView.getFilter().setChecked(false);

                applyFilter(filterPanelView);

                saveState();
                mapView.post(() -> mapView.map().render());
            });
        }

        filterPopup.showAtLocation(toolsView, Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                getResources().getDimensionPixelSize(R.dimen.filter_popup_margin),
                getResources().getDimensionPixelSize(R.dimen.filter_top_margin));

        FBA.event("tools_filter");
    }

    /**
     * Applies the checked groups to the landmark layer and refreshes the indicator. The groups are
     * stored by name under FILTERS with commit, which writes synchronously, and null groups are
     * skipped. Without a landmark layer nothing happens.
     */
    private void applyFilter(FilterPanelView filterPanelView) {
        if (mapView.landmarks() != null) {
            mapView.landmarks().applyFilters(filterPanelView.getCheckedFilters());

            String filterCount = mapView.landmarks().getFilterCountForIndicator();
            toolsView.setFilterIndicator(filterCount);

            Set<String> set = new HashSet<>();
            for (LandmarkType.FilterGroup item : mapView.landmarks().getFilters()) {
                if (item != null)
                    set.add(item.toString());
            }

            preferences.edit().putStringSet(FILTERS, set).commit();

            FBA.event("tools_filter_apply", filterPanelView.getFiltersAsFBAParams());
        }
    }

    /**
     * The left shadow always follows the sidebar's visibility.
     */
    private void setSidebarVisibility(boolean visibility) {
        if (visibility) {
            sidebar.setVisibility(View.VISIBLE);
            shadow_left.setVisibility(View.VISIBLE);
        } else {
            sidebar.setVisibility(View.GONE);
            shadow_left.setVisibility(View.GONE);
        }
    }

    private void hideSidebar() {
        // Closing the sidebar also clears sidebarState and any temporary landmark edit state.
        sidebarState = null;
        FragmentManager fm = getSupportFragmentManager();
        Fragment sideFragment = fm.findFragmentById(R.id.sideFragment);

        setSidebarVisibility(false);
        updateToolbarState(sideFragment, fm);
        resetTempLandmark();
    }

    private void showSidebar() {
        // Opening the sidebar also leaves track mode when its panel is visible.
        sidebarState = "menu";
        FragmentManager fm = getSupportFragmentManager();
        Fragment sideFragment = fm.findFragmentById(R.id.sideFragment);

        setSidebarVisibility(true);

        updateToolbarState(sideFragment, fm);

        if (isTrackFilterVisible()) {
            hideTrackFilter();
        }
    }

    /**
     * Deletes photos attached before their landmark existed. First the blobs of the photos found
     * for the fixed lookup id are removed, then the new photo rows; errors are ignored.
     */
    private void cleanupNotCreatedLandmarkPhotos() {
        try {
            final String id = "647A1791-9EF3-4DE2-84C7-F7B15C79C84C"; // "any id to search photos without landmark_id"
            List<Photo> photos = photoDao.getPhotoForLandmark(id);
            for (Photo photo : photos) {
                photoBlobDao.deleteById(photo.getId());
            }
            photoDao.deleteNewPhotos();
        } catch (Exception ignored) {
        }
    }

    private void showCreateLandmarkDialog() {
        // Leftover unattached photos are removed before a new landmark is started.
        cleanupNotCreatedLandmarkPhotos();

        LandmarkTypeSelectorView landmarkTypeSelectorView = new LandmarkTypeSelectorView(this);
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setView(landmarkTypeSelectorView);

        b.setTitle(R.string.add_landmark_dialog_title);

        b.setPositiveButton(R.string.add_landmark_dialog_add, (dialog, id) -> {
            effects.onClick();

            // Without a selected type the dialog just closes.
            if (landmarkTypeSelectorView.getSelectedType() != null) {
                LandmarkType type = landmarkTypeSelectorView.getSelectedType();
                int minZoomLevelForType = zoomLevelHelper.getForType(type);

                MapPosition mapPosition = mapView.map().getMapPosition();

                // calculate zoom for new position
                int zoomLevel = minZoomLevelForType + 1;
                // Zoom is raised to one level above the type's minimum but never lowered. Example:
                // minimum 14 gives 15, so a map at 12 moves to 15 and a map at 17 stays at 17.
                if (zoomLevel > mapPosition.getZoomLevel()) {
                    mapPosition.setZoomLevel(zoomLevel);
                }

                // The map animates there in 500 ms while the editor opens for a new landmark of
                // that type at that position.
                mapView.map().animator().animateTo(500, mapPosition);

                resetTempLandmark();
                showLandmarkEditor(type, mapPosition);
            }
        });

        b.setNegativeButton(R.string.add_landmark_dialog_cancel, (dialog, id) -> {
            effects.onClick();
            FBA.event("landmark", "result", "cancel", "kind", "add");
        });

        b.show();
    }

    /**
     * Held so the menu entries can dismiss the dialog; reset to null on dismiss.
     */
    AlertDialog typeSelectiondialog = null;

    /**
     * Offers three entries: share a screenshot of the map, share the map center as a link, or copy
     * the center's coordinates.
     */
    private void showShareTypeSelection() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MapActivity.this, R.style.AlertDialogTheme);
        builder.setTitle(R.string.choose_share_type);
        // Plays the screenshot effect and passes the map center as "lat" and "lon" extras to the
        // screenshot share flow.
        RelativeLayout menuItem1 = Dialogs.makeCustomDialogMenuItem(builder.getContext(), R.drawable.ic_share_type_1, getString(R.string.share_current_map), v -> {
            typeSelectiondialog.dismiss();

            effects.onScreenshot();
            Intent intent = new Intent();

            GeoPoint gp = mapView.map().getMapPosition().getGeoPoint();

            intent.putExtra("lat", gp.getLatitude());
            intent.putExtra("lon", gp.getLongitude());

            makeScreenshotAndShowShareDialog(RenderMode.MAP_SCREENSHOT, intent);
        });

        RelativeLayout menuItem2 = Dialogs.makeCustomDialogMenuItem(builder.getContext(), R.drawable.ic_share_type_2, getString(R.string.share_my_position), v -> {
            typeSelectiondialog.dismiss();

            effects.onClick();

            GeoPoint gp = mapView.map().getMapPosition().getGeoPoint();

            // Fills the {{lat}} and {{lon}} placeholders of the link template with the map center
            // and offers the link to share targets.
            String url = "https://www.google.com/maps/search/?api=1&query={{lat}},{{lon}}".replace("{{lat}}", "" + gp.getLatitude()).replace("{{lon}}", "" + gp.getLongitude());

            IntentShare.with(this)
                    .chooserTitle("Share map coordinates with")
                    .text(url)
                    .mailBody(url)
                    .twitterBody(url)
                    .facebookBody(Uri.parse(url))
                    .deliver();
        });

        RelativeLayout menuItem3 = Dialogs.makeCustomDialogMenuItem(builder.getContext(), R.drawable.ic_share_type_2, getString(R.string.copy_coordinates), v -> {
            typeSelectiondialog.dismiss();

            effects.onClick();

            // Copies the map center formatted in degrees and shows the copied confirmation.
            ClipboardHelper.textToClipboard(
                    R.string.coordinates,
                    CoordsFormatter.asDegrees(mapView.map().getMapPosition().getGeoPoint()),
                    R.string.coordinates_copied_to_clipboard);
        });

        LinearLayout typeList = new LinearLayout(this);
        typeList.setOrientation(LinearLayout.VERTICAL);
        int pading = getResources().getDimensionPixelSize(R.dimen.dialog_content_margin);
        typeList.setPadding(pading, pading, pading, pading);

        typeList.addView(menuItem1);
        typeList.addView(menuItem2);
        typeList.addView(menuItem3);

        builder.setView(typeList);
        builder.setNegativeButton(R.string.cancel, (dialog, id) -> dialog.cancel());

        builder.setCancelable(true);
        // Clears the reference once the dialog is gone.
        builder.setOnDismissListener(dialog -> typeSelectiondialog = null);
        builder.setCancelable(true);
        typeSelectiondialog = builder.create();
        typeSelectiondialog.show();
    }

    /**
     * Without the storage permission, the mode and intent are stored and the permission requested,
     * and the grant calls this method again. With it, the screenshot is taken on an io thread and
     * saved to a file. ShareScreenActivity then gets the mode ordinal and the file's FileProvider
     * URI; errors are ignored.
     */
    public void makeScreenshotAndShowShareDialog(RenderMode renderMode, Intent intent) {
        Log.d("app", "makeScreenshotAndShowShareDialog(" + renderMode + ")");

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            lastScreenshotRenderMode = renderMode;
            lastScreenshotIntent = intent;

            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, MY_STORAGE_PERMISSION);

            return;
        }

        mapView.takeScreenshot(renderMode)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(bitmap -> {
                    File shared = ShareContent.saveBitmapToFile(MapActivity.this, bitmap);

                    Uri uri = FileProvider.getUriForFile(MapActivity.this, getApplicationContext().getPackageName() + ".me.boatpilot.provider", shared);
                    String intentData = uri != null ? uri.toString() : null;

                    if (intentData != null) {
                        GeoPoint gp = mapView.map().getMapPosition().getGeoPoint();
                        // The caller's intent is pointed at ShareScreenActivity and keeps its
                        // extras, such as lat and lon.
                        intent.setComponent(new ComponentName(MapActivity.this, ShareScreenActivity.class));

                        if (renderMode != null) {
                            intent.putExtra("mode", renderMode.ordinal());
                        }
                        intent.putExtra("screenshot_uri", intentData);

                        Bundle bundle = ActivityOptions.makeCustomAnimation(MapActivity.this, R.anim.lightbox_enter, R.anim.lightbox_exit).toBundle();
                        startActivity(intent, bundle);
                    }
                }, RxObserver::ignore);
    }

    /**
     * Reads the last map center and scale written by saveState, using built-in defaults on first
     * run. Latitude and longitude are stored as strings because SharedPreferences has no double
     * type and a float would lose precision.
     */
    private void restoreState() {
        MapPosition mapPosition =
                new MapPosition(
                        Double.parseDouble(preferences.getString("lat", "39.558523")),
                        Double.parseDouble(preferences.getString("lon", "2.640839")),
                        preferences.getFloat("scale", 12416.0f)
                );
        mapView.setMapPosition(mapPosition);
    }

    @Subscribe
    public void busLandmarkSelected(LandmarkSelectedEvent event) {
        // Focuses the map on the landmark and opens its details.
        mapView.focusOn(event.getLandmark());
        showLandmarkDetails(event.getLandmark());
    }

    @Subscribe
    public void busCenterToPoint(CenterToPointEvent event) {
        // Moves to the point while keeping the current scale.
        double scale = mapView.map().getMapPosition().scale;
        mapView.map().animator().animateTo(new MapPosition(event.getLat(), event.getLng(), scale));
    }

    /**
     * Opens details in the side panel, logs the view, hides the HUD and tells the service the
     * landmark was clicked.
     */
    public void showLandmarkDetails(Landmark landmark) {
        resetTempLandmark();

        // Remembers whether details were opened from search, so back can return there.
        backShouldShowSearch = SearchFragment.class.getSimpleName().equals(sidebarState);

        adsDao.logViewLandmark(landmark);

        handler.postDelayed(() -> mapView.focusOn(landmark), 300);

        sideFragmentContainer.setVisibility(View.VISIBLE);
        shadow_left.setVisibility(View.VISIBLE);
        hud.setScreenVisibility(false);

        CommonServiceClient.getInstance().serviceRequest(ServiceRequest.Type.ADD_BY_CLICK_CANDIDATE, "landmark_id", landmark.getId());

        FragmentManager fragmentManager = getSupportFragmentManager();
        LandmarkDetailsFragment landmarkDetailsFragment = LandmarkDetailsFragment.create(landmark);
        // Popping any existing details entry inclusively keeps at most one details fragment on the
        // stack. For example, choosing a second landmark from details replaces the first instead
        // of stacking on it.
        if (fragmentManager.findFragmentByTag(LANDMARK_DETAILS_FRAGMENT_TAG) != null) {
            fragmentManager.popBackStack(LANDMARK_DETAILS_FRAGMENT_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        fragmentManager.beginTransaction()
                .replace(R.id.sideFragment, landmarkDetailsFragment, LANDMARK_DETAILS_FRAGMENT_TAG)
                .addToBackStack(LANDMARK_DETAILS_FRAGMENT_TAG)
                .commit();
    }

    /**
     * Goes through onBackPressed, so the panel, shadow and HUD are restored as they are for a
     * user's back press.
     */
    private void closeLandmarkDetails() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag(LANDMARK_DETAILS_FRAGMENT_TAG) != null) {
            onBackPressed();
        }
    }

    /**
     * Focuses the map on the landmark and opens the editor for its id.
     */
    public void showLandmarkEditor(Landmark landmark) {
        mapView.focusOn(landmark, false);
        LandmarkEditorFragment landmarkEditorFragment = LandmarkEditorFragment.create(landmark.getId());
        showLandmarkEditor(landmarkEditorFragment);
    }

    /**
     * Opens the editor for a new landmark of the given type at the given position.
     */
    public void showLandmarkEditor(LandmarkType type, MapPosition mapPosition) {
        LandmarkEditorFragment landmarkEditorFragment = LandmarkEditorFragment.createForNewLandmark(type, mapPosition);
        showLandmarkEditor(landmarkEditorFragment);
    }

    private static final String LANDMARK_EDITOR_FRAGMENT_TAG = LandmarkEditorFragment.class.getName();

    /**
     * Shows the side panel, hides the HUD and enters edit mode before pushing the editor.
     */
    private void showLandmarkEditor(LandmarkEditorFragment landmarkEditorFragment) {
        sideFragmentContainer.setVisibility(View.VISIBLE);
        shadow_left.setVisibility(View.VISIBLE);
        hud.setScreenVisibility(false);

        isInEditMode = true;

        FragmentManager fragmentManager = getSupportFragmentManager();
        // As with details, an existing editor entry is popped first so only one stays on the
        // stack. A failing commit is ignored.
        if (fragmentManager.findFragmentByTag(LANDMARK_EDITOR_FRAGMENT_TAG) != null) {
            fragmentManager.popBackStack(LANDMARK_EDITOR_FRAGMENT_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        try {
            fragmentManager.beginTransaction()
                    .replace(R.id.sideFragment, landmarkEditorFragment, LANDMARK_EDITOR_FRAGMENT_TAG)
                    .addToBackStack(LANDMARK_EDITOR_FRAGMENT_TAG)
                    .commit();
        } catch (Exception ignored) {
        }
    }

    /**
     * Prefixed with this class name so it does not clash with actions of other apps.
     */
    private static final String ACTION_EDIT_LANDMARK = MapActivity.class.getName() + ".ACTION_EDIT_LANDMARK";

    /**
     * Lists the overlapping landmarks with title and type icon; picking one opens its details.
     */
    private void showLandmarkSelectionDialog(List<Landmark> landmarks) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MapActivity.this, R.style.AlertDialogTheme);
        ArrayAdapter<Landmark> adapter = new ArrayAdapter<Landmark>(builder.getContext(), R.layout.landmark_selection_row, landmarks) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View row = convertView;
                // Rows are reused when possible; a missing title shows blank text.
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    row = inflater.inflate(R.layout.landmark_selection_row, parent, false);
                }
                TextView label = row.findViewById(R.id.label);
                Landmark item = getItem(position);
                if (item != null && item.getTitle() != null) {
                    label.setText(item.getTitle());
                } else {
                    label.setText("");
                }
                ImageView icon = row.findViewById(R.id.icon);
                icon.setImageResource(LandmarkType.fromLandmark(getItem(position)).getResource());
                return row;
            }
        };

        builder.setAdapter(adapter, (dialog, which) -> {
            effects.onClick();
            showLandmarkDetails(adapter.getItem(which));

            FBA.event("select_landmark", "type", LandmarkType.fromLandmark(adapter.getItem(which)).getName().toLowerCase().replaceAll(" ", "_"));
        });
        builder.setTitle(R.string.select_landmark);
        builder.setCancelable(true);
        Dialog landmarkSelectionDialog = builder.create();
        landmarkSelectionDialog.setCancelable(true);
        landmarkSelectionDialog.show();
    }

    /**
     * Removes the three keys of an interrupted edit, so onResume will not reopen the editor.
     */
    public void resetTempLandmark() {
        preferences.edit()
                .remove("temp_landmark_id")
                .remove("temp_is_new_landmark")
                .remove("temp_landmark")
                .apply();
    }

    /**
     * Otto throws IllegalArgumentException when unregistering an object that is not registered;
     * that case is only logged. Sensor listeners and map resources are released before
     * super.onDestroy.
     */
    @Override
    public void onDestroy() {
        Log.d("test", "onDestroy() aid = " + aid);
        Syslog.i("onDestroy() activity = " + this + ", aid = " + aid + ", process = " + Utils.getProcessName());
        try {
            eventBus.unregister(this);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, e.getMessage());
        }

        CommonServiceClient.getInstance().removeAllSensorEventListeners();
        mapView.onDestroy();

        super.onDestroy();
    }

    @Override
    public void onPause() {
        Log.d("test", "onPause() aid = " + aid);
        Syslog.i("onPause() activity = " + this + ", aid = " + aid + ", process = " + Utils.getProcessName());
        super.onPause();

        // Saves the map position whenever the screen leaves the foreground.
        saveState();
    }

    /**
     * Writes the map center and scale read back by restoreState; commit writes synchronously.
     */
    private void saveState() {
        GeoPoint geoPoint = mapView.map().getMapPosition().getGeoPoint();
        preferences.edit()
                .putString("lat", Double.toString(geoPoint.getLatitude()))
                .putString("lon", Double.toString(geoPoint.getLongitude()))
                .putFloat("scale", (float) mapView.map().getMapPosition().getScale())
                .commit();
    }

    /**
     * Starts adding a photo to a landmark, from the camera or the gallery.
     */
    @Subscribe
    public void busAttachPhotoEvent(AttachPhotoEvent event) throws IOException {
        // Only one photo request runs at a time; while an id is pending, new events are ignored.
        if (requestPhoto_lanadmark_id != null) {
            return;
        }

        requestPhoto_lanadmark_id = event.getLandmark_id();

        if (event.isFromCamera()) {
            // The camera path needs both camera and storage. If either is missing, both are
            // requested, and busPermissionsGranted resumes after a grant.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                takePictureForLandmark();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[] { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        MY_CAMERA_PERMISSION);
            }
        } else {
            // The gallery result comes back with request code AT_ADD_LANDMARK.
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(photoPickerIntent, AT_ADD_LANDMARK);
        }
    }

    @Subscribe
    public void busPermissionsGranted(PermissionsGrantedEvent permissionsGrantedEvent) throws IOException {
        // Resumes a pending camera request when camera or storage was granted;
        // onRequestPermissionsResult posts this event for any request code that granted something.
        if (ArrayUtils.contains(permissionsGrantedEvent.getPermissions(), Manifest.permission.CAMERA) ||
                ArrayUtils.contains(permissionsGrantedEvent.getPermissions(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (requestPhoto_lanadmark_id != null) {
                takePictureForLandmark();
            }
        }
    }

    /**
     * Creates the output file, remembers it in mTemp and passes its FileProvider URI as
     * EXTRA_OUTPUT, so the camera app writes the image there. Request code 0 lands in the camera
     * branch of onActivityResult.
     */
    private void takePictureForLandmark() throws IOException {
        mTemp = FileUtils.createImageFile();
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".me.boatpilot.provider", mTemp));
        startActivityForResult(takePictureIntent, 0);
    }

    /**
     * Puts the edited landmark into the shadow layer and starts tracking map movement for it.
     */
    @Subscribe
    public void busStartEditLandmark(StartEditLandmarkEvent event) {
        if (mapView.shadowLandmark() != null) {
            mapView.shadowLandmark().setLandmark(event.getLandmark());
            mapView.setLandmarkEditing(true);

            // Bound for the length of the edit; busFinishEditLandmark unbinds it.
            mapView.map().events.bind(mapPositionListener);

            mapView.editingLandmarkLayer().setLandmarkType(LandmarkType.fromLandmark(event.getLandmark()));
            mapView.editingLandmarkLayer().setPreviousPosition(event.getLandmark().getLocation());
        }
    }

    /**
     * Clears the shadow landmark, stops position tracking, refreshes the markers and asks the
     * service for a full profile update.
     */
    @Subscribe
    public void busFinishEditLandmark(FinishEditLandmarkEvent event) {
        if (mapView.shadowLandmark() != null && mapView.landmarks() != null) {
            mapView.shadowLandmark().clear();
            mapView.setLandmarkEditing(false);

            mapView.map().events.unbind(mapPositionListener);
            mapView.landmarkLayer.forceUpdateMarkers();

            CommonServiceClient.getInstance().serviceRequest(ServiceRequest.Type.UPDATE_PROFILE_FULL);
        }
    }

    /**
     * Only position events are handled; other map events are ignored.
     */
    private final Map.UpdateListener mapPositionListener = new Map.UpdateListener() {

        @Override
        public void onMapEvent(Event e, MapPosition mapPosition) {
            if (e == Map.POSITION_EVENT) {
                // While bound, each position change is broadcast as a MapPosition on the bus.
                eventBus.post(mapPosition);

                if (mapView.isLandmarkEditing()) {
                    mapView.editingLandmarkLayer().setCurrentPosition(mapPosition.getGeoPoint());
                }
            }
        }
    };

    @Subscribe
    public void busLandmarkEditorCoordinatesLockChanged(LandmarkEditorCoordinatesLockChangedEvent event) {
        // Locking freezes the shadow landmark and turns the editing layer off. Unlocking rebuilds
        // it from the map and turns the layer back on.
        Log.d("app", "busLandmarkEditorCoordinatesLockChanged(" + event + ")");
        if (event.isCoorinatesLocked()) {
            mapView.shadowLandmark().setLock();
        } else {
            // The current map position is broadcast before unlocking, so subscribers start from
            // where the map is now.
            eventBus.post(mapView.map().getMapPosition());

            mapView.shadowLandmark().unlock();
            mapView.shadowLandmark().populate();
            mapView.shadowLandmark().update();
        }

        mapView.editingLandmarkLayer().setEnabled(!event.isCoorinatesLocked());
    }

    /**
     * Moves the map back to the landmark's saved location, keeping zoom, and redraws the shadow
     * landmark there.
     */
    @Subscribe
    public void busLandmarkEditorNewCoordinatesCancel(LandmarkEditorNewCoordinatesCancel event) {
        MapPosition mapPosition = mapView.map().getMapPosition();
        mapPosition.setPosition(event.getLandmark().getLocation());
        mapView.setMapPosition(mapPosition);
        mapView.shadowLandmark().populate();
        mapView.shadowLandmark().update();
    }

    /**
     * Handles results in order: sign-in results dispatched by action code, the Keeper settings
     * result, the callback manager, then photo results for a pending landmark. A branch that
     * handles the result returns.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returns true when the result belongs to a sign-in request; the callback runs the pending
        // action only when sign-in succeeded.
        if (AuthenticatorActivity.checkAuthenticated(requestCode, resultCode, data, (auth_action, extra, authenticated) -> {
            if (authenticated) {
                switch (auth_action) {
                    case AT_ADD_LANDMARK:
                        showCreateLandmarkDialog();
                        break;
                    case AT_SHARE_MAPVIEW:
                        showShareTypeSelection();
                        break;
                    case AT_SHOW_LANDMARK_EDITOR:
                        resetTempLandmark();
                        Landmark landmark = (Landmark) extra;
                        showLandmarkEditor(landmark);
                        break;
                    case AT_ENABLE_POLY_MODE:
                        // Polygon mode starts after the route-save check and the one-time
                        // explanation; answers other than positive or negative leave the mode
                        // unchanged.
                        Dialogs.checkRouteSave(MapActivity.this, routeManager, effects, result -> {
                            if (result == Dialogs.DialogResult.POSITIVE || result == Dialogs.DialogResult.NEGATIVE) {
                                showPolyInfoIntroDialog(() -> {
                                    routeMode = RouteMode.POLY;
                                    updateRouteMode();

                                });
                            }
                        });
                        break;
                    case AT_SHOW_ACCOUNT:
                        router.openAccount();
                        break;
                    case 21: // map download
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("command", MapsDownloadCommand.START);
                        bundle.putString("map_id", (String) extra);
                        CommonServiceClient.getInstance().serviceRequest(ServiceRequest.Type.MAPS_COMMAND, bundle);
                        break;

                    case 11: // add landmark comment
                        try {
                            FragmentManager fm = getSupportFragmentManager();
                            String tag = AddLandmarkCommentDialogFragment.TAG;
                            FragmentTransaction ft = fm.beginTransaction();
                            Fragment prev = fm.findFragmentByTag(tag);

                            if (prev != null) {
                                ft.remove(prev);
                            }

                            AddLandmarkCommentDialogFragment fragment = AddLandmarkCommentDialogFragment.create((String) extra);
                            ft.add(fragment, tag).commitAllowingStateLoss();
                        } catch (Exception ignored) {
                        }
                        break;
                    case 12: // share landmark
                        Log.d("app", "BoatpilotMainRouter.AT_SHARE_LANDMARK");
                        break;
                }
            }
        })) {
            // This authentication result handled in above `checkAuthenticated()`
            return;
        }

        if (requestCode == RC_KEEPER_SETTINGS) {
            try {
                // A null data intent throws here and is ignored.
                if (KeeperSettingsActivity3.ACTION_SETTINGS.equals(data.getAction())) {
                    showSettingsFragment();
                }
            } catch (Exception ignored) {
            }
            return;
        }

        // Receives every remaining result, including photo results.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK, such as a cancelled camera or picker, drop the pending
        // photo request.
        if (resultCode == Activity.RESULT_OK) {
            // Request code 1006 stops here without photo handling.
            if (requestCode == 1006) {
                return;
            }

            if (requestPhoto_lanadmark_id != null) {
                Uri selectedImage = null;
                String source = "camera";

                if (requestCode == AT_ADD_LANDMARK) {
                    source = "gallery";
                }

                try {
                    PhotoBlob photoBlob = new PhotoBlob();
                    InputStream stream = null;

                    // Any request code other than AT_ADD_LANDMARK is treated as a camera result
                    // read from mTemp, which is cleared so the file is used once.
                    if (requestCode == AT_ADD_LANDMARK) {
                        selectedImage = data.getData();
                        stream = getContentResolver().openInputStream(selectedImage);
                    } else {    // camera
                        Uri uri = Uri.fromFile(mTemp);
                        mTemp = null;

                        stream = getContentResolver().openInputStream(uri);
                    }

                    if (stream == null) {
                        try {
                            ToastCompat.makeText(MapActivity.this, "Bad image selected!", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            Log.d("app", "onActivityResult", e);
                        }
                        return;
                    }

                    byte[] bytes = IOUtils.toByteArray(stream);

                    // The image is scaled with a 1280 limit before compression.
                    Bitmap scaledBitmap = PhotoBlob.resizeTo(1280, bytes);

                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 95, bos);

                    // Example: an image that compresses to 1.8 MB at quality 95 is redone at
                    // quality 50, and the second result is kept whatever its size.
                    if (bos.size() >= 1500000) {  // Max 1.5Mb
                        bos.reset();
                        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
                    }

                    byte[] scaledBytes = bos.toByteArray();

                    photoBlob.setPhoto(scaledBytes);
                    Bitmap thmnCheckOnly = photoBlob.getThumbnailBitmap();

                    // The blob is stored first, so its id exists for the photo row.
                    photoBlobDao.create(photoBlob);

                    UserProfile userProfile = userDataTools.getProfile();
                    if (userProfile != null) {
                        // The photo row links the blob, the user's name and id, and the pending
                        // landmark. The pending id is then cleared, listeners are told, and the
                        // service is notified of the landmark update.
                        Photo photoEntity = new Photo(photoBlob.getId(), "", userProfile.getUsername(), 0, requestPhoto_lanadmark_id, userProfile.getId());
                        photoDao.create(photoEntity);
                        requestPhoto_lanadmark_id = null;
                        eventBus.post(new LandmarkPhotoAddedEvent(photoEntity));
                        CommonServiceClient.getInstance().serviceRequest(ServiceRequest.Type.LANDMARK_UPDATED);

                        ToastCompat.makeText(MapActivity.this, R.string.photo_added_successfully, Toast.LENGTH_SHORT).show();

                        FBA.event("landmark_info_add_photo", "source", source, "result", "success");
                    } else {
                        // Without a profile no photo row is created and only a toast appears.
                        try {
                            ToastCompat.makeText(MapActivity.this, R.string.unable_to_retrieve_profile, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            Log.d("app", "onActivityResult", e);
                        }
                    }
                } catch (NullPointerException | IOException | SQLException e) {
                    // A failure at any step from reading to storing is reported to analytics and
                    // shown as a toast.
                    FBA.event("landmark_info_add_photo", "source", source, "result", "error");

                    Log.d("test", "NullPointerException | IOException | SQLException", e);

                    try {
                        ToastCompat.makeText(MapActivity.this, "Unable to add selected photo", Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                        Log.d("app", "onActivityResult", ex);
                    }
                }
            }
        } else {
            requestPhoto_lanadmark_id = null;
        }
    }

    @OnClick(R.id.alert_container)
    public void alertContainerClick() {
    }

    @Subscribe
    public void busShowAdPopup(AdPopupEvent event) {
        adCache.queue(event.getLandmark());
    }

    /**
     * Needs both an id and a message. The landmark is loaded on a worker thread; if found, the
     * trigger panel offers it with the message, and its action goes through onEditLandmarkAction.
     * The landmark's location is highlighted on the UI thread.
     */
    private void processLandmarkPromotion(String landmark_id, String message) {
        if (landmark_id != null && message != null) {
            try {
                Utils.newThread(() -> {
                    Landmark landmark = landmarks.queryForId(landmark_id);
                    if (landmark != null) {
                        triggerDialog.showTrigger(landmark, landmark.getTitle(), message, action -> {
                            onEditLandmarkAction(action);
                        });
                        mapView.post(() -> {
                            mapView.getTriggerHighlightLayer().setPosition(landmark.getLocation());
                            mapView.requestRender();
                        });
                    }
                });
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Broadcasts any grant first, then handles each request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        ArrayList<String> granted = Utils.getPermissionsGranted(permissions, grantResults);

        if (!granted.isEmpty()) {
            // The event carries the request code and the names of the permissions granted.
            eventBus.post(new PermissionsGrantedEvent(requestCode, granted.toArray(new String[0])));
        }

        switch (requestCode) {
            case MY_GPS_PERMISSION:
                // Either location permission counts. Follow-position is set from the
                // current-position toggle, then the service is asked about optimizations.
                if (granted.contains(Manifest.permission.ACCESS_FINE_LOCATION) || granted.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                    try {
                        ToastCompat.makeText(MapActivity.this, "Permission granted. GPS ENABLED", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Log.d("app", "onRequestPermissionsResult", e);
                    }

                    mapView.setFollowPosition(this.toolsView.getCurrentPositionToggle().isChecked());

                    CommonServiceClient.getInstance().serviceRequest(ServiceRequest.Type.SHOULD_REQUEST_DISABLE_OPTIMIZATIONS);
                } else {
                    // On denial the service is still asked about optimizations, but only after the
                    // dialog is dismissed.
                    new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                            .setMessage(R.string.you_should_grant_gps)
                            .setPositiveButton(R.string.ok, null)
                            .setOnDismissListener(dialog -> CommonServiceClient.getInstance().serviceRequest(ServiceRequest.Type.SHOULD_REQUEST_DISABLE_OPTIMIZATIONS))
                            .show();
                }
                break;
            case MY_CAMERA_PERMISSION: {
                // The pending photo is dropped only when neither permission was granted; with one
                // granted, busPermissionsGranted may still take the picture.
                if (!granted.contains(Manifest.permission.CAMERA) && !granted.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    requestPhoto_lanadmark_id = null;
                }
                break;
            }
            case MY_STORAGE_PERMISSION:
                // Retries the screenshot that was waiting for the storage permission.
                if (granted.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Retry the screenshot that was waiting for the storage permission
                    makeScreenshotAndShowShareDialog(lastScreenshotRenderMode, lastScreenshotIntent);
                }
                break;
        }
    }

    /**
     * Steps run in order: unsaved editor changes are confirmed; temporary landmark state is
     * cleared; details or the editor opened from search go back to search; nothing is popped once
     * state is saved; otherwise the top side fragment is popped, or the sidebar closed when the
     * stack is empty.
     */
    @Override
    public void onBackPressed() {
        Log.d("test", "MapActivity.onBackPressed() aid = " + aid);
        Syslog.i("onBackPressed() activity = " + this + ", aid = " + aid + ", process = " + Utils.getProcessName());
        FragmentManager fm = getSupportFragmentManager();

        Fragment sideFragment = fm.findFragmentById(R.id.sideFragment);

        // An editor with unsaved changes asks for confirmation instead of closing; errors while
        // checking fall through to a plain back.
        if (isInEditMode) {
            try {
                if (sideFragment instanceof LandmarkEditorFragment
                        && ((LandmarkEditorFragment) sideFragment).getPresenter().hasUnsavedChanges()) {
                    requestLandmarkUnsavedChangesToSave((LandmarkEditorFragment) sideFragment);
                    return;
                }
            } catch (Exception ignored) {
            }
        }

        resetTempLandmark();

        // Special case:
        if (backShouldShowSearch && (sideFragment instanceof LandmarkEditorFragment || sideFragment instanceof LandmarkDetailsFragment)) {
            backShouldShowSearch = false;
            onMenuItemSelected(MenuItem.Type.SEARCH);
            return;
        }

        isInEditMode = false;
        // A fragment transaction after onSaveInstanceState throws, so back does nothing then.
        if (fm.isStateSaved()) {
            return;
        }

        int backStackEntryCount = fm.getBackStackEntryCount();

        if (backStackEntryCount > 0) {
            boolean openMenuOnExit = false;

            // If the top entry is a sidebar menu fragment, the sidebar is reopened after it is
            // popped.
            if (SECOND_MENU_LEVEL_FRAGMENT_TAG.equals(fm.getBackStackEntryAt(backStackEntryCount - 1).getName())) {
                Fragment fragment = fm.findFragmentById(R.id.sideFragment);

                if (fragment != null && SECOND_MENU_LEVEL_FRAGMENT_TAG.equals(fragment.getTag())) {
                    openMenuOnExit = true;
                }
            }
            try {
                // The immediate pop updates the stack and views before the checks below.
                fm.popBackStackImmediate();
            } catch (Exception ignored) {
            }

            // With one entry before the pop the stack is now empty, so the side panel and shadow
            // hide and the HUD returns.
            if (backStackEntryCount == 1) {
                sideFragmentContainer.setVisibility(View.GONE);
                shadow_left.setVisibility(View.GONE);
                hud.setScreenVisibility(true);
            }

            if (openMenuOnExit) {
                showSidebar();
            }
        } else {
            if (sidebar.getVisibility() == View.VISIBLE) {
                hideSidebar();
            }
        }
    }

    /**
     * OK clears edit mode and calls onBackPressed again, which now skips the unsaved-changes check
     * and pops the editor. Cancel closes the dialog and scrolls the editor to its bottom.
     */
    private void requestLandmarkUnsavedChangesToSave(final LandmarkEditorFragment editor) {
        new AlertDialog.Builder(MapActivity.this, R.style.AlertDialogTheme)
                .setMessage(R.string.exit_from_landmark_editing_confirmation)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    isInEditMode = false;
                    onBackPressed();
                    resetTempLandmark();
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel())
                .setOnCancelListener(dialog -> {
                    try {
                        editor.scrollToBottom();
                    } catch (Exception ignored) {
                    }
                })
                .show();
    }

    /**
     * Loads the landmark on an io thread and, if found, starts sign-in with
     * AT_SHOW_LANDMARK_EDITOR on the main thread; onActivityResult then opens the editor. A
     * missing landmark or an error does nothing.
     */
    private void onEditLandmarkAction(String landmarkId) {
        Disposable d = Maybe.defer(() -> {
            Landmark landmark = landmarks.queryForId(landmarkId);

            if (landmark != null) {
                return Maybe.just(landmark);
            } else {
                return Maybe.empty();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(landmark -> AuthenticatorActivity.execute(MapActivity.this, AT_SHOW_LANDMARK_EDITOR, landmark, false), e -> {
                    /* ignore */
                });
        // Disposed in onStop, so no sign-in starts for a stopped screen.
        disposeOnStop.add(d);
    }

    /**
     * The data URI is built from the MainActivity class name, "editLandmark" and the id. It makes
     * intents for different landmarks differ under Intent.filterEquals even though action and
     * component match; performIntent reads only the extra.
     */
    public static Intent createEditLandmarkIntent(Context context, String landmarkId) {
        String author = MainActivity.class.getName();
        String uri = String.format("%s/editLandmark/%s", author, landmarkId);

        return new Intent(context, MapActivity.class)
                .setAction(ACTION_EDIT_LANDMARK)
                .putExtra(EXTRA_LANDMARK_ID, landmarkId)
                .setData(Uri.parse(uri));
    }

    public void showSettingsFragment() {
        onMenuItemSelected(MenuItem.Type.SETTINGS);
    }

    /**
     * Each entry either opens a side fragment or runs a direct action. Only the fragment path
     * rebuilds the side panel.
     */
    @Override
    public void onMenuItemSelected(MenuItem.Type menuItemType) {
        Fragment f = null;

        switch (menuItemType) {
            case FAVORITES:
                f = new FavoritesFragment();
                FBA.event("favorites", "action", "show");
                break;
            case ACCOUNT:
                FBA.event("account", "action", "show");
                router.openAccount();
                break;
            case LOGIN:
                FBA.event("account", "action", "firebase_login");
                AuthenticatorActivity.execute(this, AT_SHOW_ACCOUNT, null, false);
                break;
            case SEARCH:
                FBA.event("search", "action", "show");
                // Search sets edit mode, so map touches hide its keyboard instead of closing
                // details.
                isInEditMode = true;
                f = new SearchFragment();
                break;
            case ROUTES:
                FBA.event("routes", "action", "show");
                f = new Routes2Fragment();
                break;
            case MAPS:
                FBA.event("maps", "action", "show");
                f = new MapsFragment();
                break;
            case TRACKS:
                FBA.event("tracks", "action", "show");
                f = new Tracks2Fragment();
                break;
            case MESSAGES:
                FBA.event("messages", "action", "show");
                f = new NotificationsFragment();
                break;
            case SHARE:
                FBA.event("share", "action", "share");
                AuthenticatorActivity.execute(this, AT_SHARE_MAPVIEW, null, false);
                break;
            case POLYGON:
                FBA.event("polygon", "action", "toggle");
                toolsView.togglePolyBug();
                break;
            case SETTINGS:
                FBA.event("settings", "action", "show");
                f = new Settings3Fragment();
                break;
            case FAQ:
                FBA.event("faq", "action", "show");
                f = new FaqFragment();
                break;
            case SYSLOG:
                FBA.event("syslog", "action", "show");
                f = new SyslogFragment();
                break;
            case TRACKLOG:
                FBA.event("tracklog", "action", "show");
                startActivity(new Intent(this, TrackLogActivity.class));
                break;

            case SHAREDB:
                selectDBToShare();
                break;
            case ZOOM:
                f = new ZoomFragment();
                break;
            case QUIT:
                stopApplication();
                break;
        }

        // Before a fragment opens, track mode ends and the navigation layer comes back if it was
        // on before tracks.
        if (f != null) {
            try {
                hideTrackFilter();
                if (navLayerStateBeforeTracksEnabled) {
                    toolViewInstrumentListener.navLayerToggled(true);
                    toolsView.toggleNav(true);
                }

                // hide sidebar panel
                setSidebarVisibility(false);
                // Shows the side container and its shadow in place of the sidebar.
                sideFragmentContainer.setVisibility(View.VISIBLE);
                shadow_left.setVisibility(View.VISIBLE);

                // pop all additional levels - leave root menu only
                ((FrameLayout) sideFragmentContainer).removeAllViews();
                // Hides the HUD and clears temporary landmark state.
                hud.setScreenVisibility(false);
                resetTempLandmark();
                FragmentManager fm = getSupportFragmentManager();
                // popBackStack only queues a pop, so the count stays fixed during the loop and one
                // pop is queued per entry. The add below is committed after them and lands on an
                // empty stack.
                for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
                    fm.popBackStack();
                }

                // add new fragment
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.sideFragment, f, SECOND_MENU_LEVEL_FRAGMENT_TAG)
                        .addToBackStack(SECOND_MENU_LEVEL_FRAGMENT_TAG)
                        .commit();
            } catch (Exception ignored) {
            }

            // Remembers the opened screen by simple class name, which showLandmarkDetails compares
            // with the search screen.
            sidebarState = f.getClass().getSimpleName();
        } else {
            sidebarState = null;
        }
    }

    /**
     * Quits by finishing this activity; the background service stops only if its checkbox is
     * ticked.
     */
    private void stopApplication() {
        AlertDialog.Builder b = new AlertDialog.Builder(MapActivity.this, R.style.AlertDialogTheme).setTitle(R.string.menu_quit);
        LinearLayout layout = (LinearLayout) LayoutInflater.from(b.getContext()).inflate(R.layout.dialog_confirm_quit, null, false);

        CheckBox cbStopService = (CheckBox) layout.findViewById(R.id.cbStopService);

        b.setPositiveButton(R.string.menu_quit, (dialog, which) -> {
            if (cbStopService.isChecked()) {
                CommonServiceClient.getInstance().stopService();
            }

            finish();
        }).setNegativeButton(R.string.cancel, null).setView(layout).show();
    }

    /**
     * Offers the tracks and syslog database files for sharing as binary files.
     */
    private void selectDBToShare() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MapActivity.this, R.style.AlertDialogTheme);
        builder.setTitle("Select DB to sthare:");
        builder.setCancelable(true);
        String dbs[] = new String[] {"tracks.db", "syslog.db"};

        File dbFiles[] = new File[] {
                Boatpilot.applicationComponent().configuration().getTracksDatabaseFile(),
                Boatpilot.applicationComponent().configuration().getSyslogDatabaseFile()
        };

        builder.setItems(dbs, (dialog, which) -> {
            // The index is checked against the file array before the file is shared.
            if (which >= 0 && which < dbFiles.length) {
                Uri uri = FileProvider.getUriForFile(MapActivity.this, getApplicationContext().getPackageName() + ".me.boatpilot.provider", dbFiles[which]);

                IntentShare.with(this)
                        .chooserTitle("Share " + dbFiles[which].getName() + " with")
                        .file("application/octet-stream", Uri.parse(uri.toString()))
                        .deliver();
            }
        });
        builder.show();
    }

    /**
     * Lets other code focus the map on a landmark.
     */
    public void onMapFocusOn(Landmark landmark) {
        mapView.focusOn(landmark);
    }

    public void pressBack2Times() {
        pressBack2Times(null);
    }

    /**
     * Posts two back presses, one at once and one after 100 ms, so two side levels close in turn.
     * The optional follow-up runs at 200 ms, after both. With fewer levels open, the extra presses
     * close the sidebar or do nothing.
     */
    public void pressBack2Times(Runnable and_then) {
        handler.post(this::onBackPressed);
        handler.postDelayed(this::onBackPressed, 100);

        if (and_then != null) {
            handler.postDelayed(and_then::run, 200);
        }
    }

    /**
     * Each rejected upload is a pair of two strings, printed as "first: second" on its own line.
     * The text is shown as a long toast and written to the syslog as an error.
     */
    @Subscribe
    public void busLandmarkRejected(LandmarkRejectedEvent landmarkRejectedEvent) {
        StringBuilder sb = new StringBuilder();

        sb.append("Next landmarks has been rejected:\n");
        for (Pair upload : landmarkRejectedEvent.getData()) {
            sb.append((String) upload.first)
                    .append(": ").append((String) upload.second).append("\n");
        }

        try {
            ToastCompat.makeText(this, sb, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Log.d("app", "busLandmarkRejected", e);
        }

        Syslog.e(sb.toString());
    }

}
