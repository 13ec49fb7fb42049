/*
 * Dagger members injector that fills AgreementFragmentDialog's effects and eventBus fields from
 * providers. injectMembers takes a value from each provider at call time, effects first. The
 * static helpers assign one field each by direct access, so those fields must stay visible within
 * the package rather than private.
 */
package me.veldabex.boatpilot.map;

import com.squareup.otto.Bus;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.veldabex.boatpilot.effects.Effects;

public final class AgreementFragmentDialog_MembersInjector
    implements MembersInjector<AgreementFragmentDialog> {
  private final Provider<Effects> effectsProvider;

  private final Provider<Bus> eventBusProvider;

  public AgreementFragmentDialog_MembersInjector(
      Provider<Effects> effectsProvider,
      Provider<Bus> eventBusProvider) {
    this.effectsProvider = effectsProvider;
    this.eventBusProvider = eventBusProvider;
  }

  public static MembersInjector<AgreementFragmentDialog> create(
      Provider<Effects> effectsProvider,
      Provider<Bus> eventBusProvider) {
    return new AgreementFragmentDialog_MembersInjector(effectsProvider, eventBusProvider);
  }

  @Override
  public void injectMembers(AgreementFragmentDialog instance) {
    // Each call asks the provider again, so any scoping of the values is decided by the providers.
    injectEffects(instance, effectsProvider.get());
    injectEventBus(instance, eventBusProvider.get());
  }

  public static void injectEffects(AgreementFragmentDialog instance, Effects effects) {
    instance.effects = effects;
  }

  public static void injectEventBus(AgreementFragmentDialog instance, Bus eventBus) {
    instance.eventBus = eventBus;
  }
}
