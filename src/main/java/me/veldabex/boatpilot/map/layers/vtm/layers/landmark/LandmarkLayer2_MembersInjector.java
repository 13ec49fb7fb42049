/*
 * Sets the DAO, event bus and zoom helper that LandmarkLayer2 declares with @Inject, taking each
 * value from a Provider. injectMembers calls each provider once per instance, in field order, and
 * assigns the package-visible fields directly. The static inject methods let a single field be set
 * on its own. The layer's constructor depends on this running before it registers with the bus and
 * zoom helper.
 */
package me.veldabex.boatpilot.map.layers.vtm.layers.landmark;

import com.squareup.otto.Bus;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.veldabex.boatpilot.core.domain.dao.LandmarkDao;
import me.veldabex.boatpilot.screens.zoom.ZoomLevelHelper;

public final class LandmarkLayer2_MembersInjector implements MembersInjector<LandmarkLayer2> {
  private final Provider<LandmarkDao> mDaoProvider;

  private final Provider<Bus> mEventManagerProvider;

  private final Provider<ZoomLevelHelper> zoomLevelHelperProvider;

  public LandmarkLayer2_MembersInjector(
      Provider<LandmarkDao> mDaoProvider,
      Provider<Bus> mEventManagerProvider,
      Provider<ZoomLevelHelper> zoomLevelHelperProvider) {
    this.mDaoProvider = mDaoProvider;
    this.mEventManagerProvider = mEventManagerProvider;
    this.zoomLevelHelperProvider = zoomLevelHelperProvider;
  }

  public static MembersInjector<LandmarkLayer2> create(
      Provider<LandmarkDao> mDaoProvider,
      Provider<Bus> mEventManagerProvider,
      Provider<ZoomLevelHelper> zoomLevelHelperProvider) {
    return new LandmarkLayer2_MembersInjector(
        mDaoProvider, mEventManagerProvider, zoomLevelHelperProvider);
  }

  @Override
  public void injectMembers(LandmarkLayer2 instance) {
    // Whether layers share the same DAO or bus depends on how each provider is bound, not on this
    // class.
    injectMDao(instance, mDaoProvider.get());
    injectMEventManager(instance, mEventManagerProvider.get());
    injectZoomLevelHelper(instance, zoomLevelHelperProvider.get());
  }

  public static void injectMDao(LandmarkLayer2 instance, LandmarkDao mDao) {
    instance.mDao = mDao;
  }

  public static void injectMEventManager(LandmarkLayer2 instance, Bus mEventManager) {
    instance.mEventManager = mEventManager;
  }

  public static void injectZoomLevelHelper(
      LandmarkLayer2 instance, ZoomLevelHelper zoomLevelHelper) {
    instance.zoomLevelHelper = zoomLevelHelper;
  }
}
