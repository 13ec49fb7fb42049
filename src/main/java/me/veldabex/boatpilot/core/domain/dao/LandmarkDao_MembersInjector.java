/*
 * Supplies a LandmarkDao with its ZoomLevelHelper. injectMembers takes one instance from the
 * provider on each call and assigns it to the package-visible field through injectZoomLevelHelper.
 */
package me.veldabex.boatpilot.core.domain.dao;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.veldabex.boatpilot.screens.zoom.ZoomLevelHelper;

public final class LandmarkDao_MembersInjector implements MembersInjector<LandmarkDao> {
  private final Provider<ZoomLevelHelper> zoomLevelHelperProvider;

  public LandmarkDao_MembersInjector(Provider<ZoomLevelHelper> zoomLevelHelperProvider) {
    this.zoomLevelHelperProvider = zoomLevelHelperProvider;
  }

  public static MembersInjector<LandmarkDao> create(
      Provider<ZoomLevelHelper> zoomLevelHelperProvider) {
    return new LandmarkDao_MembersInjector(zoomLevelHelperProvider);
  }

  @Override
  public void injectMembers(LandmarkDao instance) {
    injectZoomLevelHelper(instance, zoomLevelHelperProvider.get());
  }

  /**
   * Static, so the field can be set without a MembersInjector instance.
   */
  public static void injectZoomLevelHelper(LandmarkDao instance, ZoomLevelHelper zoomLevelHelper) {
    instance.zoomLevelHelper = zoomLevelHelper;
  }
}
