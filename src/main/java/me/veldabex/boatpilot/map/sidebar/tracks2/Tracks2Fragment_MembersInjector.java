/*
 * Supplies Tracks2Fragment's effects and eventManager fields from two providers. injectMembers
 * calls get() on each provider once per call and hands the results to the static helpers, which
 * assign the package-private fields directly. The effects field is always set before eventManager.
 */
package me.veldabex.boatpilot.map.sidebar.tracks2;

import com.squareup.otto.Bus;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.veldabex.boatpilot.effects.Effects;

public final class Tracks2Fragment_MembersInjector implements MembersInjector<Tracks2Fragment> {
  private final Provider<Effects> effectsProvider;

  private final Provider<Bus> eventManagerProvider;

  public Tracks2Fragment_MembersInjector(Provider<Effects> effectsProvider,
      Provider<Bus> eventManagerProvider) {
    this.effectsProvider = effectsProvider;
    this.eventManagerProvider = eventManagerProvider;
  }

  public static MembersInjector<Tracks2Fragment> create(Provider<Effects> effectsProvider,
      Provider<Bus> eventManagerProvider) {
    return new Tracks2Fragment_MembersInjector(effectsProvider, eventManagerProvider);
  }

  @Override
  public void injectMembers(Tracks2Fragment instance) {
    injectEffects(instance, effectsProvider.get());
    injectEventManager(instance, eventManagerProvider.get());
  }

  /**
   * The helper writes the field directly, so it can be used without a provider instance.
   */
  public static void injectEffects(Tracks2Fragment instance, Effects effects) {
    instance.effects = effects;
  }

  public static void injectEventManager(Tracks2Fragment instance, Bus eventManager) {
    instance.eventManager = eventManager;
  }
}
