/*
 * Dagger factory for RouteDao, obtained by passing the LocalDbHelper from its provider to
 * DaoModule.routeDao.
 */
package me.veldabex.boatpilot.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.veldabex.boatpilot.core.domain.LocalDbHelper;
import me.veldabex.boatpilot.core.domain.dao.RouteDao;

public final class DaoModule_RouteDaoFactory implements Factory<RouteDao> {
  private final DaoModule module;

  private final Provider<LocalDbHelper> helperProvider;

  public DaoModule_RouteDaoFactory(DaoModule module, Provider<LocalDbHelper> helperProvider) {
    this.module = module;
    this.helperProvider = helperProvider;
  }

  @Override
  public RouteDao get() {
    // The helper is requested from the provider on each call, and this class caches no DAO.
    return proxyRouteDao(module, helperProvider.get());
  }

  public static DaoModule_RouteDaoFactory create(DaoModule module,
      Provider<LocalDbHelper> helperProvider) {
    return new DaoModule_RouteDaoFactory(module, helperProvider);
  }

  public static RouteDao proxyRouteDao(DaoModule instance, LocalDbHelper helper) {
    // Throws NullPointerException with this message when routeDao returns null.
    return Preconditions.checkNotNull(instance.routeDao(helper), "Cannot return null from a non-@Nullable @Provides method");
  }
}
