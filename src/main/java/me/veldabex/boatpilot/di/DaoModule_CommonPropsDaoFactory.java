/*
 * Dagger factory that returns CommonPropsDao by calling DaoModule.commonPropsDao with the
 * LandmarksDBHelper from its provider.
 */
package me.veldabex.boatpilot.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.veldabex.boatpilot.core.domain.LandmarksDBHelper;
import me.veldabex.boatpilot.core.domain.dao.CommonPropsDao;

public final class DaoModule_CommonPropsDaoFactory implements Factory<CommonPropsDao> {
  private final DaoModule module;

  private final Provider<LandmarksDBHelper> helperProvider;

  public DaoModule_CommonPropsDaoFactory(DaoModule module,
      Provider<LandmarksDBHelper> helperProvider) {
    this.module = module;
    this.helperProvider = helperProvider;
  }

  @Override
  public CommonPropsDao get() {
    // Each call re-reads the provider and keeps no instance, so repeated get() calls return the
    // same DAO only if the surrounding scope caches it.
    return proxyCommonPropsDao(module, helperProvider.get());
  }

  public static DaoModule_CommonPropsDaoFactory create(DaoModule module,
      Provider<LandmarksDBHelper> helperProvider) {
    return new DaoModule_CommonPropsDaoFactory(module, helperProvider);
  }

  public static CommonPropsDao proxyCommonPropsDao(DaoModule instance, LandmarksDBHelper helper) {
    // Null from the module is turned into a NullPointerException with this message.
    return Preconditions.checkNotNull(instance.commonPropsDao(helper), "Cannot return null from a non-@Nullable @Provides method");
  }
}
