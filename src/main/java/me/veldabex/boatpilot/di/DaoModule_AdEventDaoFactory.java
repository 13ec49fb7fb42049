/*
 * Dagger factory for AdEventDao that hands the LocalDbHelper from its provider to
 * DaoModule.adEventDao and returns the result.
 */
package me.veldabex.boatpilot.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.veldabex.boatpilot.core.domain.LocalDbHelper;
import me.veldabex.boatpilot.core.domain.dao.AdEventDao;

public final class DaoModule_AdEventDaoFactory implements Factory<AdEventDao> {
  private final DaoModule module;

  private final Provider<LocalDbHelper> helperProvider;

  public DaoModule_AdEventDaoFactory(DaoModule module, Provider<LocalDbHelper> helperProvider) {
    this.module = module;
    this.helperProvider = helperProvider;
  }

  @Override
  public AdEventDao get() {
    // The helper is fetched on every call and the DAO is not stored, so repeated calls yield
    // whatever the module returns each time.
    return proxyAdEventDao(module, helperProvider.get());
  }

  public static DaoModule_AdEventDaoFactory create(DaoModule module,
      Provider<LocalDbHelper> helperProvider) {
    return new DaoModule_AdEventDaoFactory(module, helperProvider);
  }

  public static AdEventDao proxyAdEventDao(DaoModule instance, LocalDbHelper helper) {
    // Rejects a null result with a NullPointerException, because the module method is not marked
    // @Nullable.
    return Preconditions.checkNotNull(instance.adEventDao(helper), "Cannot return null from a non-@Nullable @Provides method");
  }
}
