/*
 * Dagger factory for ActionPromoterStatDao: get() pulls a LocalDbHelper from the provider given to
 * create or the constructor and passes it to DaoModule.actionPromoterStatDao.
 */
package me.veldabex.boatpilot.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.veldabex.boatpilot.core.domain.LocalDbHelper;
import me.veldabex.boatpilot.core.domain.dao.ActionPromoterStatDao;

public final class DaoModule_ActionPromoterStatDaoFactory implements Factory<ActionPromoterStatDao> {
  private final DaoModule module;

  private final Provider<LocalDbHelper> helperProvider;

  public DaoModule_ActionPromoterStatDaoFactory(DaoModule module,
      Provider<LocalDbHelper> helperProvider) {
    this.module = module;
    this.helperProvider = helperProvider;
  }

  @Override
  public ActionPromoterStatDao get() {
    // Nothing is cached here, so each call asks the provider again; reuse of a single DAO instance
    // has to come from whatever wraps this factory under the @Singleton scope.
    return proxyActionPromoterStatDao(module, helperProvider.get());
  }

  public static DaoModule_ActionPromoterStatDaoFactory create(DaoModule module,
      Provider<LocalDbHelper> helperProvider) {
    return new DaoModule_ActionPromoterStatDaoFactory(module, helperProvider);
  }

  public static ActionPromoterStatDao proxyActionPromoterStatDao(DaoModule instance,
      LocalDbHelper helper) {
    // A null from the module becomes a NullPointerException carrying this message.
    return Preconditions.checkNotNull(instance.actionPromoterStatDao(helper), "Cannot return null from a non-@Nullable @Provides method");
  }
}
