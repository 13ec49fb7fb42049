/*
 * Fills the effects field of a RoutesShowView: injectMembers asks the provider for an Effects
 * instance on each call and hands it to injectEffects, which writes the field directly.
 */
package me.veldabex.boatpilot.map.routes;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.veldabex.boatpilot.effects.Effects;

public final class RoutesShowView_MembersInjector implements MembersInjector<RoutesShowView> {
  private final Provider<Effects> effectsProvider;

  public RoutesShowView_MembersInjector(Provider<Effects> effectsProvider) {
    this.effectsProvider = effectsProvider;
  }

  public static MembersInjector<RoutesShowView> create(Provider<Effects> effectsProvider) {
    return new RoutesShowView_MembersInjector(effectsProvider);
  }

  @Override
  public void injectMembers(RoutesShowView instance) {
    injectEffects(instance, effectsProvider.get());
  }

  /**
   * Static, so a caller that already holds an Effects can set the field without a provider.
   */
  public static void injectEffects(RoutesShowView instance, Effects effects) {
    instance.effects = effects;
  }
}
