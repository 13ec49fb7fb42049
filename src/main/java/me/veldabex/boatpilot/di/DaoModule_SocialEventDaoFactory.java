/*
 * Dagger factory for SocialEventDao that feeds the provider's LocalDbHelper into
 * DaoModule.socialEventDao.
 */
package me.veldabex.boatpilot.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.veldabex.boatpilot.core.domain.LocalDbHelper;
import me.veldabex.boatpilot.core.domain.dao.SocialEventDao;

public final class DaoModule_SocialEventDaoFactory implements Factory<SocialEventDao> {
  private final DaoModule module;

  private final Provider<LocalDbHelper> helperProvider;

  public DaoModule_SocialEventDaoFactory(DaoModule module, Provider<LocalDbHelper> helperProvider) {
    this.module = module;
    this.helperProvider = helperProvider;
  }

  @Override
  public SocialEventDao get() {
    // The provider lookup and module call repeat on every get(); sharing one DAO relies on the
    // @Singleton scope declared on the module method.
    return proxySocialEventDao(module, helperProvider.get());
  }

  public static DaoModule_SocialEventDaoFactory create(DaoModule module,
      Provider<LocalDbHelper> helperProvider) {
    return new DaoModule_SocialEventDaoFactory(module, helperProvider);
  }

  public static SocialEventDao proxySocialEventDao(DaoModule instance, LocalDbHelper helper) {
    // If the module returns null, this fails with a NullPointerException instead of injecting
    // null.
    return Preconditions.checkNotNull(instance.socialEventDao(helper), "Cannot return null from a non-@Nullable @Provides method");
  }
}
