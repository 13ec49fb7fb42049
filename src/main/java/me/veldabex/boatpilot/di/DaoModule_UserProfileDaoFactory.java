/*
 * Supplies a UserProfileDao by fetching a LocalDbHelper from its provider and passing it to
 * DaoModule.userProfileDao. create builds the factory, and proxyUserProfileDao is the static path
 * that makes the module call and throws with a fixed message if the result is null.
 */
package me.veldabex.boatpilot.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.veldabex.boatpilot.core.domain.LocalDbHelper;
import me.veldabex.boatpilot.core.domain.dao.UserProfileDao;

public final class DaoModule_UserProfileDaoFactory implements Factory<UserProfileDao> {
  private final DaoModule module;

  private final Provider<LocalDbHelper> helperProvider;

  public DaoModule_UserProfileDaoFactory(
      DaoModule module, Provider<LocalDbHelper> helperProvider) {
    this.module = module;
    this.helperProvider = helperProvider;
  }

  @Override
  public UserProfileDao get() {
    // The helper provider is asked again on every call, so whether the helper is shared depends on
    // how that provider is scoped.
    return proxyUserProfileDao(module, helperProvider.get());
  }

  public static DaoModule_UserProfileDaoFactory create(
      DaoModule module, Provider<LocalDbHelper> helperProvider) {
    return new DaoModule_UserProfileDaoFactory(module, helperProvider);
  }

  public static UserProfileDao proxyUserProfileDao(DaoModule instance, LocalDbHelper helper) {
    return Preconditions.checkNotNull(instance.userProfileDao(helper), "Cannot return null from a non-@Nullable @Provides method");
  }
}
