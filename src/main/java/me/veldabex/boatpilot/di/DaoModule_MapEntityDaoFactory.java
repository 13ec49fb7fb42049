/*
 * Dagger factory for MapEntityDao, built by passing the provider's LocalDbHelper to
 * DaoModule.mapEntityDao.
 */
package me.veldabex.boatpilot.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.veldabex.boatpilot.core.domain.LocalDbHelper;
import me.veldabex.boatpilot.core.domain.dao.MapEntityDao;

public final class DaoModule_MapEntityDaoFactory implements Factory<MapEntityDao> {
  private final DaoModule module;

  private final Provider<LocalDbHelper> helperProvider;

  public DaoModule_MapEntityDaoFactory(DaoModule module, Provider<LocalDbHelper> helperProvider) {
    this.module = module;
    this.helperProvider = helperProvider;
  }

  @Override
  public MapEntityDao get() {
    // The provider is asked for the helper at each call, and the factory keeps no DAO between
    // calls, so sharing one instance is left to the singleton scope.
    return proxyMapEntityDao(module, helperProvider.get());
  }

  public static DaoModule_MapEntityDaoFactory create(DaoModule module,
      Provider<LocalDbHelper> helperProvider) {
    return new DaoModule_MapEntityDaoFactory(module, helperProvider);
  }

  public static MapEntityDao proxyMapEntityDao(DaoModule instance, LocalDbHelper helper) {
    // Throws NullPointerException with this message if mapEntityDao returns null.
    return Preconditions.checkNotNull(instance.mapEntityDao(helper), "Cannot return null from a non-@Nullable @Provides method");
  }
}
