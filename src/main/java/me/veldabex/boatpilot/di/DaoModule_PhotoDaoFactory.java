/*
 * Dagger factory that supplies PhotoDao by handing the LandmarksDBHelper from its provider to
 * DaoModule.photoDao.
 */
package me.veldabex.boatpilot.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.veldabex.boatpilot.core.domain.LandmarksDBHelper;
import me.veldabex.boatpilot.core.domain.dao.PhotoDao;

public final class DaoModule_PhotoDaoFactory implements Factory<PhotoDao> {
  private final DaoModule module;

  private final Provider<LandmarksDBHelper> helperProvider;

  public DaoModule_PhotoDaoFactory(DaoModule module, Provider<LandmarksDBHelper> helperProvider) {
    this.module = module;
    this.helperProvider = helperProvider;
  }

  @Override
  public PhotoDao get() {
    // Looks up the helper per call and stores nothing, so instance reuse depends on the scope that
    // wraps this factory.
    return proxyPhotoDao(module, helperProvider.get());
  }

  public static DaoModule_PhotoDaoFactory create(DaoModule module,
      Provider<LandmarksDBHelper> helperProvider) {
    return new DaoModule_PhotoDaoFactory(module, helperProvider);
  }

  public static PhotoDao proxyPhotoDao(DaoModule instance, LandmarksDBHelper helper) {
    // Turns a null DAO from the module into a NullPointerException.
    return Preconditions.checkNotNull(instance.photoDao(helper), "Cannot return null from a non-@Nullable @Provides method");
  }
}
