/*
 * Sets ZoomFragment's public zoomLevelHelper field from a provider. injectMembers takes one
 * instance per call and passes it to the static setter, which can also be called on its own.
 */
package me.veldabex.boatpilot.screens.zoom;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ZoomFragment_MembersInjector implements MembersInjector<ZoomFragment> {
  private final Provider<ZoomLevelHelper> zoomLevelHelperProvider;

  public ZoomFragment_MembersInjector(Provider<ZoomLevelHelper> zoomLevelHelperProvider) {
    this.zoomLevelHelperProvider = zoomLevelHelperProvider;
  }

  public static MembersInjector<ZoomFragment> create(
      Provider<ZoomLevelHelper> zoomLevelHelperProvider) {
    return new ZoomFragment_MembersInjector(zoomLevelHelperProvider);
  }

  @Override
  public void injectMembers(ZoomFragment instance) {
    injectZoomLevelHelper(instance, zoomLevelHelperProvider.get());
  }

  public static void injectZoomLevelHelper(
      ZoomFragment instance, ZoomLevelHelper zoomLevelHelper) {
    instance.zoomLevelHelper = zoomLevelHelper;
  }
}
