/*
 * Supplies a RoutesEditVIew with its Effects object. injectMembers fetches one from the provider
 * on every call and assigns it through injectEffects, which writes the package-private field
 * directly.
 */
package me.veldabex.boatpilot.map.routes;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.veldabex.boatpilot.effects.Effects;

public final class RoutesEditVIew_MembersInjector implements MembersInjector<RoutesEditVIew> {
  private final Provider<Effects> effectsProvider;

  public RoutesEditVIew_MembersInjector(Provider<Effects> effectsProvider) {
    this.effectsProvider = effectsProvider;
  }

  public static MembersInjector<RoutesEditVIew> create(Provider<Effects> effectsProvider) {
    return new RoutesEditVIew_MembersInjector(effectsProvider);
  }

  @Override
  public void injectMembers(RoutesEditVIew instance) {
    injectEffects(instance, effectsProvider.get());
  }

  /**
   * The effects field must stay non-private for this assignment to compile.
   */
  public static void injectEffects(RoutesEditVIew instance, Effects effects) {
    instance.effects = effects;
  }
}
