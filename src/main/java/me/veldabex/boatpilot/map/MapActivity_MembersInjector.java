/*
 * Dagger members injector that fills MapActivity's injected fields from eleven providers. The
 * constructor and the static create take the providers in one fixed order and only store them.
 * injectMembers then calls get() on each provider and passes the result to a static setter that
 * assigns one field. Preferences and configuration are requested and assigned twice: once through
 * MainActivity_MembersInjector's setters and again through this class's own.
 */
package me.veldabex.boatpilot.map;

import android.content.SharedPreferences;

import com.squareup.otto.Bus;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.veldabex.boatpilot.Configuration;
import me.veldabex.boatpilot.MainActivity_MembersInjector;
import me.veldabex.boatpilot.core.domain.dao.AdEventDao;
import me.veldabex.boatpilot.core.domain.dao.LandmarkDao;
import me.veldabex.boatpilot.core.domain.dao.PhotoBlobDao;
import me.veldabex.boatpilot.core.domain.dao.PhotoDao;
import me.veldabex.boatpilot.effects.Effects;
import me.veldabex.boatpilot.map.routes.RouteManager2;
import me.veldabex.boatpilot.router.MainRouter;
import me.veldabex.boatpilot.screens.zoom.ZoomLevelHelper;

public final class MapActivity_MembersInjector implements MembersInjector<MapActivity> {
  /**
   * Providers are held instead of values, so nothing is fetched until injectMembers runs, and each
   * run fetches again.
   */
  private final Provider<SharedPreferences> preferencesProvider;

  private final Provider<Configuration> configurationProvider;

  private final Provider<PhotoBlobDao> photoBlobDaoProvider;

  private final Provider<RouteManager2> routeManagerProvider;

  private final Provider<PhotoDao> photoDaoProvider;

  private final Provider<LandmarkDao> landmarksProvider;

  private final Provider<AdEventDao> adsDaoProvider;

  private final Provider<Bus> eventBusProvider;

  private final Provider<Effects> effectsProvider;

  private final Provider<MainRouter> routerProvider;

  private final Provider<ZoomLevelHelper> zoomLevelHelperProvider;

  /**
   * Only stores the providers; no provider is called here.
   */
  public MapActivity_MembersInjector(Provider<SharedPreferences> preferencesProvider,
      Provider<Configuration> configurationProvider,
      Provider<PhotoBlobDao> photoBlobDaoProvider,
      Provider<RouteManager2> routeManagerProvider,
      Provider<PhotoDao> photoDaoProvider,
      Provider<LandmarkDao> landmarksProvider,
      Provider<AdEventDao> adsDaoProvider,
      Provider<Bus> eventBusProvider,
      Provider<Effects> effectsProvider,
      Provider<MainRouter> routerProvider,
      Provider<ZoomLevelHelper> zoomLevelHelperProvider) {
    this.preferencesProvider = preferencesProvider;
    this.configurationProvider = configurationProvider;
    this.photoBlobDaoProvider = photoBlobDaoProvider;
    this.routeManagerProvider = routeManagerProvider;
    this.photoDaoProvider = photoDaoProvider;
    this.landmarksProvider = landmarksProvider;
    this.adsDaoProvider = adsDaoProvider;
    this.eventBusProvider = eventBusProvider;
    this.effectsProvider = effectsProvider;
    this.routerProvider = routerProvider;
    this.zoomLevelHelperProvider = zoomLevelHelperProvider;
  }

  /**
   * Takes the same argument order as the constructor and returns a new injector on each call.
   */
  public static MembersInjector<MapActivity> create(
      Provider<SharedPreferences> preferencesProvider,
      Provider<Configuration> configurationProvider,
      Provider<PhotoBlobDao> photoBlobDaoProvider,
      Provider<RouteManager2> routeManagerProvider,
      Provider<PhotoDao> photoDaoProvider,
      Provider<LandmarkDao> landmarksProvider,
      Provider<AdEventDao> adsDaoProvider,
      Provider<Bus> eventBusProvider,
      Provider<Effects> effectsProvider,
      Provider<MainRouter> routerProvider,
      Provider<ZoomLevelHelper> zoomLevelHelperProvider) {
    return new MapActivity_MembersInjector(preferencesProvider, configurationProvider, photoBlobDaoProvider, routeManagerProvider, photoDaoProvider, landmarksProvider, adsDaoProvider, eventBusProvider, effectsProvider, routerProvider, zoomLevelHelperProvider);
  }

  @Override
  public void injectMembers(MapActivity instance) {
    // These two setters come from MainActivity_MembersInjector and run before any MapActivity
    // setter. Preferences and configuration are fetched again for the later injectPreferences and
    // injectConfiguration calls. Each get() is a separate call, so it may return a different
    // object unless the provider hands out a shared one.
    MainActivity_MembersInjector.injectPreferences(instance, preferencesProvider.get());
    MainActivity_MembersInjector.injectConfiguration(instance, configurationProvider.get());
    // The remaining assignments follow field declaration order. No setter reads another injected
    // field, so each assignment is independent of the others.
    injectPhotoBlobDao(instance, photoBlobDaoProvider.get());
    injectRouteManager(instance, routeManagerProvider.get());
    injectPhotoDao(instance, photoDaoProvider.get());
    injectLandmarks(instance, landmarksProvider.get());
    injectAdsDao(instance, adsDaoProvider.get());
    // Second fetch of preferences, written through this class's setter instead of
    // MainActivity_MembersInjector's.
    injectPreferences(instance, preferencesProvider.get());
    injectEventBus(instance, eventBusProvider.get());
    injectConfiguration(instance, configurationProvider.get());
    injectEffects(instance, effectsProvider.get());
    injectRouter(instance, routerProvider.get());
    injectZoomLevelHelper(instance, zoomLevelHelperProvider.get());
  }

  /**
   * Each static setter assigns one field directly. This works only because the field is visible
   * from this package; a private field would not compile here.
   */
  public static void injectPhotoBlobDao(MapActivity instance, PhotoBlobDao photoBlobDao) {
    instance.photoBlobDao = photoBlobDao;
  }

  public static void injectRouteManager(MapActivity instance, RouteManager2 routeManager) {
    instance.routeManager = routeManager;
  }

  public static void injectPhotoDao(MapActivity instance, PhotoDao photoDao) {
    instance.photoDao = photoDao;
  }

  public static void injectLandmarks(MapActivity instance, LandmarkDao landmarks) {
    instance.landmarks = landmarks;
  }

  public static void injectAdsDao(MapActivity instance, AdEventDao adsDao) {
    instance.adsDao = adsDao;
  }

  /**
   * Receives the value from the second preferences fetch in injectMembers.
   */
  public static void injectPreferences(MapActivity instance, SharedPreferences preferences) {
    instance.preferences = preferences;
  }

  public static void injectEventBus(MapActivity instance, Bus eventBus) {
    instance.eventBus = eventBus;
  }

  public static void injectConfiguration(MapActivity instance, Configuration configuration) {
    instance.configuration = configuration;
  }

  public static void injectEffects(MapActivity instance, Effects effects) {
    instance.effects = effects;
  }

  public static void injectRouter(MapActivity instance, MainRouter router) {
    instance.router = router;
  }

  public static void injectZoomLevelHelper(MapActivity instance, ZoomLevelHelper zoomLevelHelper) {
    instance.zoomLevelHelper = zoomLevelHelper;
  }
}
