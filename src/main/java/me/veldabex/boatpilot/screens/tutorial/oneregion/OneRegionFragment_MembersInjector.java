/*
 * Sets OneRegionFragment's injected router and effects fields from providers. injectMembers takes
 * one instance from each provider per call and assigns it through the static setters, which can
 * also be called on their own. Direct field assignment works because the fields are
 * package-private and this class is in the same package.
 */
package me.veldabex.boatpilot.screens.tutorial.oneregion;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.veldabex.boatpilot.effects.Effects;
import me.veldabex.boatpilot.router.MainRouter;

public final class OneRegionFragment_MembersInjector implements MembersInjector<OneRegionFragment> {
  private final Provider<MainRouter> mRouterProvider;

  private final Provider<Effects> mEffectsProvider;

  public OneRegionFragment_MembersInjector(
      Provider<MainRouter> mRouterProvider, Provider<Effects> mEffectsProvider) {
    this.mRouterProvider = mRouterProvider;
    this.mEffectsProvider = mEffectsProvider;
  }

  public static MembersInjector<OneRegionFragment> create(
      Provider<MainRouter> mRouterProvider, Provider<Effects> mEffectsProvider) {
    return new OneRegionFragment_MembersInjector(mRouterProvider, mEffectsProvider);
  }

  @Override
  public void injectMembers(OneRegionFragment instance) {
    // The router is assigned before the effects, and each get() call may yield a shared or a new
    // instance depending on how the provider is bound.
    injectMRouter(instance, mRouterProvider.get());
    injectMEffects(instance, mEffectsProvider.get());
  }

  public static void injectMRouter(OneRegionFragment instance, MainRouter mRouter) {
    instance.mRouter = mRouter;
  }

  public static void injectMEffects(OneRegionFragment instance, Effects mEffects) {
    instance.mEffects = mEffects;
  }
}
