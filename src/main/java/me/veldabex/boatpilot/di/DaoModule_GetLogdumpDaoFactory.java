/*
 * Dagger factory for the DatalogDao binding, named after the module method getLogdumpDao rather
 * than the bound type; it feeds the provider's LocalDbHelper to that method and returns the DAO it
 * gives back.
 */
package me.veldabex.boatpilot.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.veldabex.boatpilot.core.domain.LocalDbHelper;
import me.veldabex.boatpilot.core.domain.dao.DatalogDao;

public final class DaoModule_GetLogdumpDaoFactory implements Factory<DatalogDao> {
  private final DaoModule module;

  private final Provider<LocalDbHelper> helperProvider;

  public DaoModule_GetLogdumpDaoFactory(DaoModule module, Provider<LocalDbHelper> helperProvider) {
    this.module = module;
    this.helperProvider = helperProvider;
  }

  @Override
  public DatalogDao get() {
    // The helper is obtained on demand at each call and never held by the factory, so construction
    // needs no helper yet.
    return proxyGetLogdumpDao(module, helperProvider.get());
  }

  public static DaoModule_GetLogdumpDaoFactory create(DaoModule module,
      Provider<LocalDbHelper> helperProvider) {
    return new DaoModule_GetLogdumpDaoFactory(module, helperProvider);
  }

  public static DatalogDao proxyGetLogdumpDao(DaoModule instance, LocalDbHelper helper) {
    // Throws NullPointerException with this message if getLogdumpDao returns null.
    return Preconditions.checkNotNull(instance.getLogdumpDao(helper), "Cannot return null from a non-@Nullable @Provides method");
  }
}
