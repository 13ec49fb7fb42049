/*
 * Fills the effects field of a TrackIntervalView from a Provider of Effects: create wraps the
 * provider, injectMembers asks it for a value on each call, and the static injectEffects assigns
 * the field directly, which works because the field is package-private in this same package.
 */
package me.veldabex.boatpilot.tracker2.controls;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.veldabex.boatpilot.effects.Effects;

public final class TrackIntervalView_MembersInjector implements MembersInjector<TrackIntervalView> {
  private final Provider<Effects> effectsProvider;

  public TrackIntervalView_MembersInjector(Provider<Effects> effectsProvider) {
    this.effectsProvider = effectsProvider;
  }

  public static MembersInjector<TrackIntervalView> create(Provider<Effects> effectsProvider) {
    return new TrackIntervalView_MembersInjector(effectsProvider);
  }

  @Override
  public void injectMembers(TrackIntervalView instance) {
    injectEffects(instance, effectsProvider.get());
  }

  public static void injectEffects(TrackIntervalView instance, Effects effects) {
    instance.effects = effects;
  }
}
