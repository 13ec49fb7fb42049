/*
 * Fills a LandmarkDetailsFragment's injected members from two providers. injectMembers writes the
 * Effects field first and then calls setPresenter, so mEffects and mPresenter are both set once
 * inject returns in onCreate.
 */
package me.veldabex.boatpilot.screens.landmark.details;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.veldabex.boatpilot.effects.Effects;

public final class LandmarkDetailsFragment_MembersInjector implements MembersInjector<LandmarkDetailsFragment> {
  private final Provider<Effects> mEffectsProvider;

  private final Provider<LandmarkDetailsContract.Presenter> presenterProvider;

  public LandmarkDetailsFragment_MembersInjector(
      Provider<Effects> mEffectsProvider,
      Provider<LandmarkDetailsContract.Presenter> presenterProvider) {
    this.mEffectsProvider = mEffectsProvider;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<LandmarkDetailsFragment> create(
      Provider<Effects> mEffectsProvider,
      Provider<LandmarkDetailsContract.Presenter> presenterProvider) {
    return new LandmarkDetailsFragment_MembersInjector(mEffectsProvider, presenterProvider);}

  @Override
  public void injectMembers(LandmarkDetailsFragment instance) {
    // Each call asks the provider for a new value; scoping decides whether that value is shared.
    injectMEffects(instance, mEffectsProvider.get());
    injectSetPresenter(instance, presenterProvider.get());
  }

  public static void injectMEffects(LandmarkDetailsFragment instance, Effects mEffects) {
    instance.mEffects = mEffects;
  }

  /**
   * The parameter is typed as Object and cast back here, so a provider of any other type fails
   * with a ClassCastException.
   */
  public static void injectSetPresenter(LandmarkDetailsFragment instance, Object presenter) {
    instance.setPresenter((LandmarkDetailsContract.Presenter) presenter);
  }
}
