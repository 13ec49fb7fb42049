/*
 * Fills the fragment's two injected fields, the effects player and the router, from providers.
 * injectMembers takes one value from each provider per call and assigns it through the static
 * helpers, which can also be called on their own.
 */
package me.veldabex.boatpilot.screens.tutorial;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.veldabex.boatpilot.effects.Effects;
import me.veldabex.boatpilot.router.MainRouter;

public final class TutorialFragment_MembersInjector implements MembersInjector<TutorialFragment> {
  private final Provider<Effects> mEffectsProvider;

  private final Provider<MainRouter> mRouterProvider;

  public TutorialFragment_MembersInjector(Provider<Effects> mEffectsProvider, Provider<MainRouter> mRouterProvider) {  
    this.mEffectsProvider = mEffectsProvider;
    this.mRouterProvider = mRouterProvider;
  }

  /**
   * Builds an injector holding the two providers.
   */
  public static MembersInjector<TutorialFragment> create(Provider<Effects> mEffectsProvider, Provider<MainRouter> mRouterProvider) {  
      return new TutorialFragment_MembersInjector(mEffectsProvider, mRouterProvider);
  }

  @Override
  public void injectMembers(TutorialFragment instance) {  
    injectMEffects(instance, mEffectsProvider.get());
    injectMRouter(instance, mRouterProvider.get());
  }

  /**
   * Writes the package-visible field directly, so this helper must stay in the fragment's package.
   */
  public static void injectMEffects(TutorialFragment instance, Effects mEffects) {  
    instance.mEffects = mEffects;
  }

  public static void injectMRouter(TutorialFragment instance, MainRouter mRouter) {  
    instance.mRouter = mRouter;
  }
}
