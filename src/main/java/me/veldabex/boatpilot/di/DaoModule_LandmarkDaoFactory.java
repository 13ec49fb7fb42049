/*
 * Dagger factory that yields LandmarkDao by calling DaoModule.landmarkDao with the
 * LandmarksDBHelper from its provider.
 */
package me.veldabex.boatpilot.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.veldabex.boatpilot.core.domain.LandmarksDBHelper;
import me.veldabex.boatpilot.core.domain.dao.LandmarkDao;

public final class DaoModule_LandmarkDaoFactory implements Factory<LandmarkDao> {
  private final DaoModule module;

  private final Provider<LandmarksDBHelper> helperProvider;

  public DaoModule_LandmarkDaoFactory(DaoModule module, Provider<LandmarksDBHelper> helperProvider) {
    this.module = module;
    this.helperProvider = helperProvider;
  }

  @Override
  public LandmarkDao get() {
    // The helper is looked up per call, not at construction, so creating this factory does not
    // require a LandmarksDBHelper yet, and no DAO is kept between calls.
    return proxyLandmarkDao(module, helperProvider.get());
  }

  public static DaoModule_LandmarkDaoFactory create(DaoModule module,
      Provider<LandmarksDBHelper> helperProvider) {
    return new DaoModule_LandmarkDaoFactory(module, helperProvider);
  }

  public static LandmarkDao proxyLandmarkDao(DaoModule instance, LandmarksDBHelper helper) {
    // Fails with a NullPointerException and this message when the module returns null.
    return Preconditions.checkNotNull(instance.landmarkDao(helper), "Cannot return null from a non-@Nullable @Provides method");
  }
}
