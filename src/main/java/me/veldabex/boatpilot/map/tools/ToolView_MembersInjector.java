/*
 * Supplies ToolView's effects and preferences fields from two providers, taking one value from
 * each provider on every injectMembers call.
 */
package me.veldabex.boatpilot.map.tools;

import android.content.SharedPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.veldabex.boatpilot.effects.Effects;

public final class ToolView_MembersInjector implements MembersInjector<ToolView> {
  private final Provider<Effects> effectsProvider;

  private final Provider<SharedPreferences> preferencesProvider;

  public ToolView_MembersInjector(Provider<Effects> effectsProvider,
      Provider<SharedPreferences> preferencesProvider) {
    this.effectsProvider = effectsProvider;
    this.preferencesProvider = preferencesProvider;
  }

  public static MembersInjector<ToolView> create(Provider<Effects> effectsProvider,
      Provider<SharedPreferences> preferencesProvider) {
    return new ToolView_MembersInjector(effectsProvider, preferencesProvider);
  }

  @Override
  public void injectMembers(ToolView instance) {
    // Effects is injected before preferences, and neither value is checked for null.
    injectEffects(instance, effectsProvider.get());
    injectPreferences(instance, preferencesProvider.get());
  }

  /**
   * Assigns the field directly, so ToolView's effects and preferences fields must stay non-private
   * and in this package.
   */
  public static void injectEffects(ToolView instance, Effects effects) {
    instance.effects = effects;
  }

  public static void injectPreferences(ToolView instance, SharedPreferences preferences) {
    instance.preferences = preferences;
  }
}
