/*
 * Sets FaqFragment's injected router and effects fields from Dagger providers. injectMembers asks
 * each provider for a value on every call; the static inject methods set one field directly.
 */
package me.veldabex.boatpilot.screens.faq;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.veldabex.boatpilot.effects.Effects;
import me.veldabex.boatpilot.router.MainRouter;

public final class FaqFragment_MembersInjector implements MembersInjector<FaqFragment> {

  private final Provider<MainRouter> mRouterProvider;
  private final Provider<Effects> mEffectsProvider;

  public FaqFragment_MembersInjector(
      Provider<MainRouter> routerProvider,
      Provider<Effects> effectsProvider) {
    mRouterProvider = routerProvider;
    mEffectsProvider = effectsProvider;
  }

  public static MembersInjector<FaqFragment> create(
      Provider<MainRouter> routerProvider, Provider<Effects> effectsProvider) {
    return new FaqFragment_MembersInjector(routerProvider, effectsProvider);
  }

  /**
   * Router is assigned before effects; both come from the providers at call time rather than being
   * cached here.
   */
  @Override
  public void injectMembers(FaqFragment instance) {
    injectMRouter(instance, mRouterProvider.get());
    injectMEffects(instance, mEffectsProvider.get());
  }

  /**
   * Writes the package-visible field directly, which is why the injector lives in the fragment's
   * package.
   */
  public static void injectMRouter(FaqFragment instance,
      MainRouter mRouter) {
    instance.mRouter = mRouter;
  }

  public static void injectMEffects(FaqFragment instance,
      Effects mEffects) {
    instance.mEffects = mEffects;
  }
}
