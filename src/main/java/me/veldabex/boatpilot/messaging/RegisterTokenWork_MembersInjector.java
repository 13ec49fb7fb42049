/*
 * Sets the helper field of a RegisterTokenWork from a provider, asking the provider for a value on
 * each injectMembers call.
 */
package me.veldabex.boatpilot.messaging;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RegisterTokenWork_MembersInjector implements MembersInjector<RegisterTokenWork> {
  private final Provider<RegisterTokenHelper> mRegisterTokenHelperProvider;

  public RegisterTokenWork_MembersInjector(Provider<RegisterTokenHelper> mRegisterTokenHelperProvider) {
    this.mRegisterTokenHelperProvider = mRegisterTokenHelperProvider;
  }

  public static MembersInjector<RegisterTokenWork> create(
      Provider<RegisterTokenHelper> mRegisterTokenHelperProvider) {
    return new RegisterTokenWork_MembersInjector(mRegisterTokenHelperProvider);
  }

  @Override
  public void injectMembers(RegisterTokenWork instance) {
    injectMRegisterTokenHelper(instance, mRegisterTokenHelperProvider.get());
  }

  /**
   * Takes Object and casts, so anything but a RegisterTokenHelper throws ClassCastException; the
   * field is written directly, which needs it to stay non-private.
   */
  public static void injectMRegisterTokenHelper(
      RegisterTokenWork instance, Object mRegisterTokenHelper) {
    instance.mRegisterTokenHelper = (RegisterTokenHelper) mRegisterTokenHelper;
  }
}
