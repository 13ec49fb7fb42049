/*
 * Implements Dagger's MembersInjector for VtmMapView: it holds one Provider per dependency and, on
 * injectMembers, writes a Configuration, an AisProvider, a RouteManager2 and a ZoomLevelHelper
 * into the view's fields. The static inject methods assign those fields directly, so VtmMapView
 * must keep them visible to this package.
 */
package me.veldabex.boatpilot.map;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.veldabex.boatpilot.Configuration;
import me.veldabex.boatpilot.map.routes.RouteManager2;
import me.veldabex.boatpilot.providers.ais.AisProvider;
import me.veldabex.boatpilot.screens.zoom.ZoomLevelHelper;

public final class VtmMapView_MembersInjector implements MembersInjector<VtmMapView> {
  private final Provider<Configuration> configurationProvider;

  private final Provider<AisProvider> mAisProvider;

  private final Provider<RouteManager2> routeManagerProvider;

  private final Provider<ZoomLevelHelper> zoomLevelHelperProvider;

  public VtmMapView_MembersInjector(
      Provider<Configuration> configurationProvider,
      Provider<AisProvider> mAisProvider,
      Provider<RouteManager2> routeManagerProvider,
      Provider<ZoomLevelHelper> zoomLevelHelperProvider) {
    this.configurationProvider = configurationProvider;
    this.mAisProvider = mAisProvider;
    this.routeManagerProvider = routeManagerProvider;
    this.zoomLevelHelperProvider = zoomLevelHelperProvider;
  }

  public static MembersInjector<VtmMapView> create(Provider<Configuration> configurationProvider,
      Provider<AisProvider> mAisProvider, Provider<RouteManager2> routeManagerProvider,
      Provider<ZoomLevelHelper> zoomLevelHelperProvider) {
    return new VtmMapView_MembersInjector(configurationProvider, mAisProvider, routeManagerProvider, zoomLevelHelperProvider);
  }

  @Override
  public void injectMembers(VtmMapView instance) {
    // Each Provider.get() runs once per injectMembers call. A provider that builds a new object
    // each time therefore gives every view its own instance.
    injectConfiguration(instance, configurationProvider.get());
    injectMAisProvider(instance, mAisProvider.get());
    injectRouteManager(instance, routeManagerProvider.get());
    injectZoomLevelHelper(instance, zoomLevelHelperProvider.get());
  }

  /**
   * Static, so a caller that already has a value can set one field without building the injector.
   * Any value already in the field is overwritten.
   */
  public static void injectConfiguration(VtmMapView instance, Configuration configuration) {
    instance.configuration = configuration;
  }

  public static void injectMAisProvider(VtmMapView instance, AisProvider mAisProvider) {
    instance.mAisProvider = mAisProvider;
  }

  public static void injectRouteManager(VtmMapView instance, RouteManager2 routeManager) {
    instance.routeManager = routeManager;
  }

  public static void injectZoomLevelHelper(VtmMapView instance, ZoomLevelHelper zoomLevelHelper) {
    instance.zoomLevelHelper = zoomLevelHelper;
  }
}
