/*
 * Dagger factory for PolyreportDao, named after the module method getPolyreportDao; get() passes
 * the LocalDbHelper from its provider to that method.
 */
package me.veldabex.boatpilot.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.veldabex.boatpilot.core.domain.LocalDbHelper;
import me.veldabex.boatpilot.core.domain.dao.PolyreportDao;

public final class DaoModule_GetPolyreportDaoFactory implements Factory<PolyreportDao> {
  private final DaoModule module;

  private final Provider<LocalDbHelper> helperProvider;

  public DaoModule_GetPolyreportDaoFactory(DaoModule module,
      Provider<LocalDbHelper> helperProvider) {
    this.module = module;
    this.helperProvider = helperProvider;
  }

  @Override
  public PolyreportDao get() {
    // No result is stored, so a fresh provider lookup and module call happen on every get().
    return proxyGetPolyreportDao(module, helperProvider.get());
  }

  public static DaoModule_GetPolyreportDaoFactory create(DaoModule module,
      Provider<LocalDbHelper> helperProvider) {
    return new DaoModule_GetPolyreportDaoFactory(module, helperProvider);
  }

  public static PolyreportDao proxyGetPolyreportDao(DaoModule instance, LocalDbHelper helper) {
    // A null return is reported as a NullPointerException with this message rather than reaching
    // the injection site.
    return Preconditions.checkNotNull(instance.getPolyreportDao(helper), "Cannot return null from a non-@Nullable @Provides method");
  }
}
