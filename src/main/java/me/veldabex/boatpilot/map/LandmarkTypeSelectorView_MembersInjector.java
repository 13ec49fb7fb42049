/*
 * Dagger members injector for LandmarkTypeSelectorView. On each call, injectMembers asks its
 * Effects provider for an instance and writes it into the view's effects field, so that field must
 * not be private.
 */
package me.veldabex.boatpilot.map;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.veldabex.boatpilot.effects.Effects;

public final class LandmarkTypeSelectorView_MembersInjector implements MembersInjector<LandmarkTypeSelectorView> {
  private final Provider<Effects> effectsProvider;

  public LandmarkTypeSelectorView_MembersInjector(Provider<Effects> effectsProvider) {
    this.effectsProvider = effectsProvider;
  }

  public static MembersInjector<LandmarkTypeSelectorView> create(Provider<Effects> effectsProvider) {
    return new LandmarkTypeSelectorView_MembersInjector(effectsProvider);
  }

  @Override
  public void injectMembers(LandmarkTypeSelectorView instance) {
    // Whether several views share one Effects depends on what the provider returns.
    injectEffects(instance, effectsProvider.get());
  }

  public static void injectEffects(LandmarkTypeSelectorView instance, Effects effects) {
    instance.effects = effects;
  }
}
