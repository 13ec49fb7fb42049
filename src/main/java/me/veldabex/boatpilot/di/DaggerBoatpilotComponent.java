/*
 * Wires the app's object graph: a builder takes or creates a set of modules, and the component
 * turns them into lazily created, cached providers for the app's shared services, network client,
 * databases, DAOs and helpers. The component exposes each shared object through an accessor and
 * fills the injectable fields of views, fragments, dialogs, layers and the application class from
 * those same cached instances. Providers are built in one pass in initialize, where each is
 * created only after the providers it depends on, so construction order matters. A child messaging
 * component reuses the parent's context and API providers but builds its own helpers fresh on
 * every injection.
 */
package me.veldabex.boatpilot.di;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.otto.Bus;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.Boatpilot_MembersInjector;
import me.veldabex.boatpilot.Configuration;
import me.veldabex.boatpilot.Configuration_Factory;
import me.veldabex.boatpilot.core.domain.LandmarksDBHelper;
import me.veldabex.boatpilot.core.domain.LocalDbHelper;
import me.veldabex.boatpilot.core.domain.LocalDbHelper_Factory;
import me.veldabex.boatpilot.core.domain.MediaDbHelper;
import me.veldabex.boatpilot.core.domain.dao.AdEventDao;
import me.veldabex.boatpilot.core.domain.dao.BookmarksDao;
import me.veldabex.boatpilot.core.domain.dao.CommentsDao;
import me.veldabex.boatpilot.core.domain.dao.CommonPropsDao;
import me.veldabex.boatpilot.core.domain.dao.LandmarkDao;
import me.veldabex.boatpilot.core.domain.dao.LandmarkDao_MembersInjector;
import me.veldabex.boatpilot.core.domain.dao.PhotoBlobDao;
import me.veldabex.boatpilot.core.domain.dao.PhotoDao;
import me.veldabex.boatpilot.core.domain.dao.PolyreportDao;
import me.veldabex.boatpilot.core.domain.dao.RouteDao;
import me.veldabex.boatpilot.core.helpers.retrofit.ApiErrorParser;
import me.veldabex.boatpilot.effects.Effects;
import me.veldabex.boatpilot.map.AgreementFragmentDialog;
import me.veldabex.boatpilot.map.AgreementFragmentDialog_MembersInjector;
import me.veldabex.boatpilot.map.LandmarkTypeSelectorView;
import me.veldabex.boatpilot.map.LandmarkTypeSelectorView_MembersInjector;
import me.veldabex.boatpilot.map.VtmMapView;
import me.veldabex.boatpilot.map.VtmMapView_MembersInjector;
import me.veldabex.boatpilot.map.filtering.FilterItemView;
import me.veldabex.boatpilot.map.filtering.FilterItemView_MembersInjector;
import me.veldabex.boatpilot.map.layers.vtm.layers.BearingLineLayer;
import me.veldabex.boatpilot.map.layers.vtm.layers.landmark.LandmarkLayer2;
import me.veldabex.boatpilot.map.layers.vtm.layers.landmark.LandmarkLayer2_MembersInjector;
import me.veldabex.boatpilot.map.layers.vtm.layers.location.LocationLayer;
import me.veldabex.boatpilot.map.layers.vtm.layers.routes.AnnotatedLineRenderer2;
import me.veldabex.boatpilot.map.layers.vtm.layers.routes.RoutePointsLabelsLayer;
import me.veldabex.boatpilot.map.routes.RouteManager2;
import me.veldabex.boatpilot.map.routes.RouteManager2_Factory;
import me.veldabex.boatpilot.map.routes.RoutesEditVIew;
import me.veldabex.boatpilot.map.routes.RoutesEditVIew_MembersInjector;
import me.veldabex.boatpilot.map.routes.RoutesShowView;
import me.veldabex.boatpilot.map.routes.RoutesShowView_MembersInjector;
import me.veldabex.boatpilot.map.sidebar.routes2.Routes2Fragment;
import me.veldabex.boatpilot.map.sidebar.routes2.Routes2Fragment_MembersInjector;
import me.veldabex.boatpilot.map.sidebar.tracks2.Tracks2Fragment;
import me.veldabex.boatpilot.map.sidebar.tracks2.Tracks2Fragment_MembersInjector;
import me.veldabex.boatpilot.map.tools.ToolView;
import me.veldabex.boatpilot.map.tools.ToolView_MembersInjector;
import me.veldabex.boatpilot.map.tools.route_selection_dialog.RouteSelectionDialog;
import me.veldabex.boatpilot.map.tools.route_selection_dialog.RouteSelectionDialog_MembersInjector;
import me.veldabex.boatpilot.messaging.MessagingComponent;
import me.veldabex.boatpilot.messaging.MessagingModule;
import me.veldabex.boatpilot.messaging.MessagingModule_MessagingTokenHelperFactory;
import me.veldabex.boatpilot.messaging.MessagingModule_NotificationHelperFactory;
import me.veldabex.boatpilot.messaging.MessagingModule_NotificationManagerCompatFactory;
import me.veldabex.boatpilot.messaging.MessagingModule_RegisterTokenHelperFactory;
import me.veldabex.boatpilot.messaging.MessagingService;
import me.veldabex.boatpilot.messaging.MessagingService_MembersInjector;
import me.veldabex.boatpilot.messaging.MessagingTokenHelper;
import me.veldabex.boatpilot.messaging.NotificationHelper;
import me.veldabex.boatpilot.messaging.RegisterTokenWork;
import me.veldabex.boatpilot.messaging.RegisterTokenWork_MembersInjector;
import me.veldabex.boatpilot.providers.ais.AisModule;
import me.veldabex.boatpilot.providers.ais.AisModule_AisProviderFactory;
import me.veldabex.boatpilot.providers.ais.AisProvider;
import me.veldabex.boatpilot.screens.landmarkcomment.AddLandmarkCommentDialogFragment;
import me.veldabex.boatpilot.screens.landmarkcomment.AddLandmarkCommentDialogFragment_MembersInjector;
import me.veldabex.boatpilot.screens.zoom.ZoomFragment;
import me.veldabex.boatpilot.screens.zoom.ZoomFragment_MembersInjector;
import me.veldabex.boatpilot.screens.zoom.ZoomLevelHelper;
import me.veldabex.boatpilot.sync.retro.BoatpilotAPI;
import me.veldabex.boatpilot.tracker2.controls.TrackIntervalView;
import me.veldabex.boatpilot.tracker2.controls.TrackIntervalView_MembersInjector;

import okhttp3.OkHttpClient;

public final class DaggerBoatpilotComponent implements BoatpilotComponent {
  /**
   * Each provider field is assigned once in initialize and never reassigned; because each is
   * wrapped by DoubleCheck, the first get() builds the object and every later get() on this
   * component returns that same instance.
   */
  private Provider<Application> applicationProvider;

  private Provider<Resources> resourcesProvider;

  private Provider<Configuration> configurationProvider;

  private Provider<SharedPreferences> preferencesProvider;

  private Provider<Context> contextProvider;

  private Provider<Bus> busProvider;

  private Provider<ApiErrorParser<?>> apiErrorParserProvider;

  private Provider<OkHttpClient> okHttpClientProvider;

  private Provider<BoatpilotAPI> boatpilotAPIProvider;

  private Provider<MediaDbHelper> mediaDbHelperProvider;

  private Provider<PhotoBlobDao> photoBlobProvider;

  private Provider<LandmarksDBHelper> landmarksDBHelperProvider;

  private Provider<PhotoDao> photoDaoProvider;

  private Provider<CommonPropsDao> commonPropsDaoProvider;

  private Provider<LandmarkDao> landmarkDaoProvider;

  private Provider<LocalDbHelper> localDbHelperProvider;

  private Provider<AdEventDao> adEventDaoProvider;

  private Provider<CommentsDao> commentsDaoProvider;

  private Provider<BookmarksDao> bookmarksDaoProvider;

  private Provider<PolyreportDao> getPolyreportDaoProvider;

  private Provider<Effects> effectsProvider;

  private Provider<RouteDao> routeDaoProvider;

  private Provider<RouteManager2> routeManager2Provider;

  private Provider<FirebaseAnalytics> firebaseAnalyticsProvider;

  private Provider<ZoomLevelHelper> zoomLevelHelperProvider;

  private Provider<AisProvider> aisProvider;

  /**
   * Private so that instances come only from Builder.build(), which has already supplied defaults
   * for every optional module and rejected a missing BoatpilotModule.
   */
  private DaggerBoatpilotComponent(BoatpilotModule boatpilotModuleParam,
      BoatpilotApiModule boatpilotApiModuleParam, NetworkModule networkModuleParam,
      DaoModule daoModuleParam, EffectsModule effectsModuleParam,
      AnalyticsModule analyticsModuleParam, AisModule aisModuleParam) {

    initialize(boatpilotModuleParam, boatpilotApiModuleParam, networkModuleParam, daoModuleParam, effectsModuleParam, analyticsModuleParam, aisModuleParam);

  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Assignment order is a dependency order: a factory receives the provider fields themselves, so
   * any provider passed in must already be assigned above it. Moving a line above one of its
   * inputs would hand the factory a null provider, and the failure would only show on the first
   * get().
   */
  private void initialize(final BoatpilotModule boatpilotModuleParam,
      final BoatpilotApiModule boatpilotApiModuleParam, final NetworkModule networkModuleParam,
      final DaoModule daoModuleParam, final EffectsModule effectsModuleParam,
      final AnalyticsModule analyticsModuleParam, final AisModule aisModuleParam) {
    // Application, Resources, preferences, context, bus and zoom helper all come from the single
    // BoatpilotModule, which is why the builder refuses to build without it.
    this.applicationProvider = DoubleCheck.provider(BoatpilotModule_ApplicationFactory.create(boatpilotModuleParam));
    this.resourcesProvider = DoubleCheck.provider(BoatpilotModule_ResourcesFactory.create(boatpilotModuleParam));
    // Configuration depends only on the Application, so it is built after applicationProvider; it
    // then feeds all three database helpers.
    this.configurationProvider = DoubleCheck.provider(Configuration_Factory.create(applicationProvider));
    this.preferencesProvider = DoubleCheck.provider(BoatpilotModule_PreferencesFactory.create(boatpilotModuleParam));
    this.contextProvider = DoubleCheck.provider(BoatpilotModule_ContextFactory.create(boatpilotModuleParam));
    this.busProvider = DoubleCheck.provider(BoatpilotModule_BusFactory.create(boatpilotModuleParam));
    this.apiErrorParserProvider = DoubleCheck.provider(BoatpilotApiModule_ApiErrorParserFactory.create(boatpilotApiModuleParam));
    this.okHttpClientProvider = DoubleCheck.provider(NetworkModule_OkHttpClientFactory.create(networkModuleParam));
    // The API client takes both the shared OkHttpClient and the error parser, so one HTTP client
    // instance serves this API and the Boatpilot application class injected below.
    this.boatpilotAPIProvider = DoubleCheck.provider(BoatpilotApiModule_BoatpilotAPIFactory.create(boatpilotApiModuleParam, okHttpClientProvider, apiErrorParserProvider));
    // Three separate database helpers back the DAOs: media data for photo blobs, landmark data for
    // photos, common props, landmarks and comments, and local data for ad events, bookmarks,
    // polyreports and routes. Each helper is cached, so DAOs over the same helper share one
    // instance of it.
    this.mediaDbHelperProvider = DoubleCheck.provider(DaoModule_MediaDbHelperFactory.create(daoModuleParam, contextProvider, configurationProvider));
    this.photoBlobProvider = DoubleCheck.provider(DaoModule_PhotoBlobFactory.create(daoModuleParam, mediaDbHelperProvider));
    this.landmarksDBHelperProvider = DoubleCheck.provider(DaoModule_LandmarksDBHelperFactory.create(daoModuleParam, contextProvider, configurationProvider));
    this.photoDaoProvider = DoubleCheck.provider(DaoModule_PhotoDaoFactory.create(daoModuleParam, landmarksDBHelperProvider));
    this.commonPropsDaoProvider = DoubleCheck.provider(DaoModule_CommonPropsDaoFactory.create(daoModuleParam, landmarksDBHelperProvider));
    this.landmarkDaoProvider = DoubleCheck.provider(DaoModule_LandmarkDaoFactory.create(daoModuleParam, landmarksDBHelperProvider));
    // LocalDbHelper is built from its own factory with no module, taking just the context and
    // configuration providers.
    this.localDbHelperProvider = DoubleCheck.provider(LocalDbHelper_Factory.create(contextProvider, configurationProvider));
    this.adEventDaoProvider = DoubleCheck.provider(DaoModule_AdEventDaoFactory.create(daoModuleParam, localDbHelperProvider));
    this.commentsDaoProvider = DoubleCheck.provider(DaoModule_CommentsDaoFactory.create(daoModuleParam, landmarksDBHelperProvider));
    this.bookmarksDaoProvider = DoubleCheck.provider(DaoModule_BookmarksDaoFactory.create(daoModuleParam, localDbHelperProvider));
    this.getPolyreportDaoProvider = DoubleCheck.provider(DaoModule_GetPolyreportDaoFactory.create(daoModuleParam, localDbHelperProvider));
    // Effects reads from both the context and the shared preferences; it is the most widely
    // injected object below, so every view and fragment receives this one cached instance.
    this.effectsProvider = DoubleCheck.provider(EffectsModule_EffectsFactory.create(effectsModuleParam, contextProvider, preferencesProvider));
    this.routeDaoProvider = DoubleCheck.provider(DaoModule_RouteDaoFactory.create(daoModuleParam, localDbHelperProvider));
    // The route manager combines the route DAO with the event bus, so the screens and VtmMapView
    // that receive it all share one manager and one bus.
    this.routeManager2Provider = DoubleCheck.provider(RouteManager2_Factory.create(routeDaoProvider, busProvider));
    this.firebaseAnalyticsProvider = DoubleCheck.provider(AnalyticsModule_FirebaseAnalyticsFactory.create(analyticsModuleParam, contextProvider));
    this.zoomLevelHelperProvider = DoubleCheck.provider(BoatpilotModule_ZoomLevelHelperFactory.create(boatpilotModuleParam, contextProvider));
    // Built from AisModule alone with no other inputs, so it can be created at any point in this
    // sequence.
    this.aisProvider = DoubleCheck.provider(AisModule_AisProviderFactory.create(aisModuleParam));
  }

  /**
   * Each accessor below calls get() on its cached provider, so repeated calls on one component
   * return the same object; the first call to any of them may build that object and everything it
   * depends on.
   */
  @Override
  public Application application() {
    return applicationProvider.get();
  }

  @Override
  public Resources resources() {
    return resourcesProvider.get();
  }

  @Override
  public Configuration configuration() {
    return configurationProvider.get();
  }

  @Override
  public SharedPreferences preferences() {
    return preferencesProvider.get();
  }

  @Override
  public Context context() {
    return contextProvider.get();
  }

  @Override
  public Bus bus() {
    return busProvider.get();
  }

  @Override
  public BoatpilotAPI boatpilotApi() {
    return boatpilotAPIProvider.get();
  }

  @Override
  public PhotoBlobDao blobs() {
    return photoBlobProvider.get();
  }

  @Override
  public PhotoDao photos() {
    return photoDaoProvider.get();
  }

  @Override
  public CommonPropsDao commonProps() {
    return commonPropsDaoProvider.get();
  }

  @Override
  public LandmarkDao landmarks() {
    return landmarkDaoProvider.get();
  }

  @Override
  public LandmarksDBHelper landmarksDbHelper() {
    return landmarksDBHelperProvider.get();
  }

  @Override
  public LocalDbHelper localDbHelper() {
    return localDbHelperProvider.get();
  }

  @Override
  public MediaDbHelper mediaDbHelper() {
    return mediaDbHelperProvider.get();
  }

  @Override
  public AdEventDao ads() {
    return adEventDaoProvider.get();
  }

  @Override
  public CommentsDao comments() {
    return commentsDaoProvider.get();
  }

  @Override
  public BookmarksDao bookmarks() {
    return bookmarksDaoProvider.get();
  }

  /**
   * Returns the polyreport DAO from a field whose name carries a get prefix, unlike the other
   * provider fields; it is still an ordinary cached provider over the local database helper.
   */
  @Override
  public PolyreportDao polyreportDao() {
    return getPolyreportDaoProvider.get();
  }

  @Override
  public Effects effects() {
    return effectsProvider.get();
  }

  @Override
  public RouteManager2 routeManager2() {
    return routeManager2Provider.get();
  }

  @Override
  public FirebaseAnalytics analytics() {
    return firebaseAnalyticsProvider.get();
  }

  @Override
  public ZoomLevelHelper zoomLevelHelper() {
    return zoomLevelHelperProvider.get();
  }

  /**
   * Each inject overload routes to a private helper that writes the target's fields with values
   * from the cached providers; a target passed twice is simply overwritten with the same
   * instances.
   */
  @Override
  public void inject(final AddLandmarkCommentDialogFragment target) {
    injectAddLandmarkCommentDialogFragment(target);
  }

  @Override
  public void inject(final RoutesEditVIew target) {
    injectRoutesEditVIew(target);
  }

  @Override
  public void inject(final RoutesShowView target) {
    injectRoutesShowView(target);
  }

  @Override
  public void inject(final TrackIntervalView target) {
    injectTrackIntervalView(target);
  }

  /**
   * BearingLineLayer has nothing to fill, so this overload does nothing; LocationLayer,
   * AnnotatedLineRenderer2 and RoutePointsLabelsLayer below behave the same way.
   */
  @Override
  public void inject(final BearingLineLayer target) {
    // No members to inject.
  }

  @Override
  public void inject(final LandmarkTypeSelectorView target) {
    injectLandmarkTypeSelectorView(target);
  }

  @Override
  public void inject(final ToolView target) {
    injectToolView(target);
  }

  @Override
  public void inject(final FilterItemView target) {
    injectFilterItemView(target);
  }

  @Override
  public void inject(final Boatpilot target) {
    injectBoatpilot(target);
  }

  /**
   * Sets only the zoom helper on the given DAO. Nothing in this class calls it for the instance
   * held by landmarkDaoProvider, so a caller that wants that DAO filled must pass it in here.
   */
  @Override
  public void inject(final LandmarkDao target) {
    injectLandmarkDao(target);
  }

  @Override
  public void inject(final AgreementFragmentDialog target) {
    injectAgreementFragmentDialog(target);
  }

  @Override
  public void inject(final VtmMapView target) {
    injectVtmMapView(target);
  }

  @Override
  public void inject(final LandmarkLayer2 target) {
    injectLandmarkLayer2(target);
  }

  @Override
  public void inject(final LocationLayer target) {
    // No members to inject.
  }

  @Override
  public void inject(final AnnotatedLineRenderer2 target) {
    // No members to inject.
  }

  @Override
  public void inject(final RoutePointsLabelsLayer target) {
    // No members to inject.
  }

  @Override
  public void inject(final ZoomFragment target) {
    injectZoomFragment(target);
  }

  @Override
  public void inject(final RouteSelectionDialog target) {
    injectRouteSelectionDialog(target);
  }

  @Override
  public void inject(final Routes2Fragment target) {
    injectRoutes2Fragment(target);
  }

  @Override
  public void inject(final Tracks2Fragment target) {
    injectTracks2Fragment(target);
  }

  /**
   * Each call creates a new child with a new MessagingModule, so children share nothing with one
   * another except what they read from this parent's providers.
   */
  @Override
  public MessagingComponent messagingComponent() {
    return new MessagingComponentImpl();
  }

  /**
   * Helpers return the instance they filled so they can be chained; the inject overloads above
   * ignore that return value.
   */
  private AddLandmarkCommentDialogFragment injectAddLandmarkCommentDialogFragment(
      AddLandmarkCommentDialogFragment instance) {
    AddLandmarkCommentDialogFragment_MembersInjector.injectMCommentsDao(instance, commentsDaoProvider.get());
    return instance;
  }

  private RoutesEditVIew injectRoutesEditVIew(RoutesEditVIew instance) {
    RoutesEditVIew_MembersInjector.injectEffects(instance, effectsProvider.get());
    return instance;
  }

  private RoutesShowView injectRoutesShowView(RoutesShowView instance) {
    RoutesShowView_MembersInjector.injectEffects(instance, effectsProvider.get());
    return instance;
  }

  private TrackIntervalView injectTrackIntervalView(TrackIntervalView instance) {
    TrackIntervalView_MembersInjector.injectEffects(instance, effectsProvider.get());
    return instance;
  }

  private LandmarkTypeSelectorView injectLandmarkTypeSelectorView(
      LandmarkTypeSelectorView instance) {
    LandmarkTypeSelectorView_MembersInjector.injectEffects(instance, effectsProvider.get());
    return instance;
  }

  /**
   * ToolView is one of the few views given both Effects and the shared preferences; both are the
   * cached instances, so preference changes made through it are visible to every other holder.
   */
  private ToolView injectToolView(ToolView instance) {
    ToolView_MembersInjector.injectEffects(instance, effectsProvider.get());
    ToolView_MembersInjector.injectPreferences(instance, preferencesProvider.get());
    return instance;
  }

  private FilterItemView injectFilterItemView(FilterItemView instance) {
    FilterItemView_MembersInjector.injectEffects(instance, effectsProvider.get());
    return instance;
  }

  /**
   * The application object receives the shared preferences and the same OkHttpClient the API uses;
   * calling this triggers creation of the client if nothing has asked for it yet.
   */
  private Boatpilot injectBoatpilot(Boatpilot instance) {
    Boatpilot_MembersInjector.injectPreferences(instance, preferencesProvider.get());
    Boatpilot_MembersInjector.injectMOkHttpClient(instance, okHttpClientProvider.get());
    return instance;
  }

  private LandmarkDao injectLandmarkDao(LandmarkDao instance) {
    LandmarkDao_MembersInjector.injectZoomLevelHelper(instance, zoomLevelHelperProvider.get());
    return instance;
  }

  private AgreementFragmentDialog injectAgreementFragmentDialog(AgreementFragmentDialog instance) {
    AgreementFragmentDialog_MembersInjector.injectEffects(instance, effectsProvider.get());
    AgreementFragmentDialog_MembersInjector.injectEventBus(instance, busProvider.get());
    return instance;
  }

  /**
   * VtmMapView gets the most dependencies of any target; calling this may build configuration, the
   * AIS provider, the route manager with its DAO and database helper, and the zoom helper in one
   * go.
   */
  private VtmMapView injectVtmMapView(VtmMapView instance) {
    VtmMapView_MembersInjector.injectConfiguration(instance, configurationProvider.get());
    VtmMapView_MembersInjector.injectMAisProvider(instance, aisProvider.get());
    VtmMapView_MembersInjector.injectRouteManager(instance, routeManager2Provider.get());
    VtmMapView_MembersInjector.injectZoomLevelHelper(instance, zoomLevelHelperProvider.get());
    return instance;
  }

  /**
   * The landmark layer reads landmarks through the cached DAO and talks over the shared bus, so
   * the events it posts reach the other bus holders filled here.
   */
  private LandmarkLayer2 injectLandmarkLayer2(LandmarkLayer2 instance) {
    LandmarkLayer2_MembersInjector.injectMDao(instance, landmarkDaoProvider.get());
    LandmarkLayer2_MembersInjector.injectMEventManager(instance, busProvider.get());
    LandmarkLayer2_MembersInjector.injectZoomLevelHelper(instance, zoomLevelHelperProvider.get());
    return instance;
  }

  private ZoomFragment injectZoomFragment(ZoomFragment instance) {
    ZoomFragment_MembersInjector.injectZoomLevelHelper(instance, zoomLevelHelperProvider.get());
    return instance;
  }

  /**
   * Route selection, Routes2Fragment and Tracks2Fragment share the bus and Effects with each
   * other; the first two also share the single route manager, so route changes made in one are
   * seen by the other.
   */
  private RouteSelectionDialog injectRouteSelectionDialog(RouteSelectionDialog instance) {
    RouteSelectionDialog_MembersInjector.injectEventManager(instance, busProvider.get());
    RouteSelectionDialog_MembersInjector.injectRouteManager(instance, routeManager2Provider.get());
    RouteSelectionDialog_MembersInjector.injectEffects(instance, effectsProvider.get());
    return instance;
  }

  private Routes2Fragment injectRoutes2Fragment(Routes2Fragment instance) {
    Routes2Fragment_MembersInjector.injectEventManager(instance, busProvider.get());
    Routes2Fragment_MembersInjector.injectRouteManager(instance, routeManager2Provider.get());
    Routes2Fragment_MembersInjector.injectEffects(instance, effectsProvider.get());
    return instance;
  }

  private Tracks2Fragment injectTracks2Fragment(Tracks2Fragment instance) {
    Tracks2Fragment_MembersInjector.injectEffects(instance, effectsProvider.get());
    Tracks2Fragment_MembersInjector.injectEventManager(instance, busProvider.get());
    return instance;
  }

  /**
   * Collects optional modules before building; a setter may be called more than once, and the last
   * value wins.
   */
  public static final class Builder {
    private BoatpilotModule boatpilotModule;

    private BoatpilotApiModule boatpilotApiModule;

    private NetworkModule networkModule;

    private DaoModule daoModule;

    private EffectsModule effectsModule;

    private AisModule aisModule;

    private AnalyticsModule analyticsModule;

    private Builder() {
    }

    /**
     * BoatpilotModule is the only module that must be supplied; null is rejected here at once
     * rather than later in build().
     */
    public Builder boatpilotModule(BoatpilotModule boatpilotModule) {
      this.boatpilotModule = Preconditions.checkNotNull(boatpilotModule);
      return this;
    }

    /**
     * Each of the other setters also rejects null through checkNotNull, so a null module fails at
     * the setter call and never falls back to a default.
     */
    public Builder networkModule(NetworkModule networkModule) {
      this.networkModule = Preconditions.checkNotNull(networkModule);
      return this;
    }

    public Builder boatpilotApiModule(BoatpilotApiModule boatpilotApiModule) {
      this.boatpilotApiModule = Preconditions.checkNotNull(boatpilotApiModule);
      return this;
    }

    public Builder daoModule(DaoModule daoModule) {
      this.daoModule = Preconditions.checkNotNull(daoModule);
      return this;
    }

    public Builder effectsModule(EffectsModule effectsModule) {
      this.effectsModule = Preconditions.checkNotNull(effectsModule);
      return this;
    }

    public Builder aisModule(AisModule aisModule) {
      this.aisModule = Preconditions.checkNotNull(aisModule);
      return this;
    }

    public Builder analyticsModule(AnalyticsModule analyticsModule) {
      this.analyticsModule = Preconditions.checkNotNull(analyticsModule);
      return this;
    }

    /**
     * Only missing modules are replaced; any module set through a setter is used as given, which
     * lets callers swap in their own module instances.
     */
    public BoatpilotComponent build() {
      // Throws if boatpilotModule was never set, because it has no default and supplies the
      // application, context and bus.
      Preconditions.checkBuilderRequirement(boatpilotModule, BoatpilotModule.class);
      // Optional modules left unset are created with their no-argument constructors, so for
      // example a builder given only boatpilotModule still builds a full graph.
      if (boatpilotApiModule == null) {
        this.boatpilotApiModule = new BoatpilotApiModule();
      }
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      if (daoModule == null) {
        this.daoModule = new DaoModule();
      }
      if (effectsModule == null) {
        this.effectsModule = new EffectsModule();
      }
      if (analyticsModule == null) {
        this.analyticsModule = new AnalyticsModule();
      }
      if (aisModule == null) {
        this.aisModule = new AisModule();
      }
      // Argument order must match the constructor, which places analyticsModule before aisModule
      // even though the builder stores them the other way round.
      return new DaggerBoatpilotComponent(boatpilotModule, boatpilotApiModule, networkModule, daoModule, effectsModule, analyticsModule, aisModule);
    }
  }

  /**
   * Inner, non-static child component: it reads the outer component's context and API providers
   * directly, so it lives only as long as its parent and sees the same cached instances.
   */
  private final class MessagingComponentImpl implements MessagingComponent {
    private final MessagingModule messagingModule;

    /**
     * The messaging module is created here rather than taken from the builder, so callers cannot
     * substitute it.
     */
    private MessagingComponentImpl() {
      this.messagingModule = new MessagingModule();
    }

    /**
     * Builds a new helper from the module on every call with no caching; the result is typed
     * Object and passed straight to the token-work injector.
     */
    private Object registerTokenHelper() {
      return MessagingModule_RegisterTokenHelperFactory.proxyRegisterTokenHelper(messagingModule, contextProvider.get(), boatpilotAPIProvider.get());
    }

    /**
     * Like the other helpers here, this is built fresh on each call, so two injected services
     * never share one token helper.
     */
    private MessagingTokenHelper messagingTokenHelper() {
      return MessagingModule_MessagingTokenHelperFactory.proxyMessagingTokenHelper(messagingModule, contextProvider.get());
    }

    /**
     * Not cached either, so each notificationHelper() call also makes its own
     * NotificationManagerCompat.
     */
    private NotificationManagerCompat notificationManagerCompat() {
      return MessagingModule_NotificationManagerCompatFactory.proxyNotificationManagerCompat(messagingModule, contextProvider.get());
    }

    /**
     * Combines the parent's context with a freshly built NotificationManagerCompat from the method
     * above.
     */
    private NotificationHelper notificationHelper() {
      return MessagingModule_NotificationHelperFactory.proxyNotificationHelper(messagingModule, contextProvider.get(), notificationManagerCompat());
    }

    @Override
    public void inject(final RegisterTokenWork target) {
      injectRegisterTokenWork(target);
    }

    @Override
    public void inject(final MessagingService target) {
      injectMessagingService(target);
    }

    /**
     * Gives the token work a newly built register-token helper that uses the parent's cached
     * context and API client.
     */
    private RegisterTokenWork injectRegisterTokenWork(RegisterTokenWork instance) {
      RegisterTokenWork_MembersInjector.injectMRegisterTokenHelper(instance, registerTokenHelper());
      return instance;
    }

    /**
     * The messaging service receives two new helpers per injection, a token helper and a
     * notification helper, both built from the parent's context.
     */
    private MessagingService injectMessagingService(MessagingService instance) {
      MessagingService_MembersInjector.injectMMessagingTokenHelper(instance, messagingTokenHelper());
      MessagingService_MembersInjector.injectMNotificationHelper(instance, notificationHelper());
      return instance;
    }
  }
}
