/*
 * Supplies FilterItemView's effects dependency. injectMembers takes an Effects from the provider
 * on each call and writes it straight into the field, so that field cannot be private in
 * FilterItemView.
 */
package me.veldabex.boatpilot.map.filtering;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.veldabex.boatpilot.effects.Effects;

public final class FilterItemView_MembersInjector implements MembersInjector<FilterItemView> {
  private final Provider<Effects> effectsProvider;

  public FilterItemView_MembersInjector(Provider<Effects> effectsProvider) {
    this.effectsProvider = effectsProvider;
  }

  public static MembersInjector<FilterItemView> create(Provider<Effects> effectsProvider) {
    return new FilterItemView_MembersInjector(effectsProvider);
  }

  @Override
  public void injectMembers(FilterItemView instance) {
    injectEffects(instance, effectsProvider.get());
  }

  public static void injectEffects(FilterItemView instance, Effects effects) {
    instance.effects = effects;
  }
}
