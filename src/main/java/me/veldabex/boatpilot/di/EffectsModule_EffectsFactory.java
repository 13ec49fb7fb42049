/*
 * Supplies Effects by pulling a Context and SharedPreferences from their providers and passing
 * them to EffectsModule.effects. get() resolves both providers on every call, and create is the
 * static constructor. proxyEffects is the static path that makes the module call and throws a
 * NullPointerException with a fixed message if the module returns null.
 */
package me.veldabex.boatpilot.di;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.veldabex.boatpilot.effects.Effects;

public final class EffectsModule_EffectsFactory implements Factory<Effects> {
  private final EffectsModule module;

  private final Provider<Context> contextProvider;

  private final Provider<SharedPreferences> preferencesProvider;

  public EffectsModule_EffectsFactory(
      EffectsModule module,
      Provider<Context> contextProvider,
      Provider<SharedPreferences> preferencesProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public Effects get() {
    // This class caches nothing, so each get() calls the module method again and builds another
    // Effects.
    return proxyEffects(module, contextProvider.get(), preferencesProvider.get());
  }

  public static EffectsModule_EffectsFactory create(
      EffectsModule module,
      Provider<Context> contextProvider,
      Provider<SharedPreferences> preferencesProvider) {
    return new EffectsModule_EffectsFactory(module, contextProvider, preferencesProvider);
  }

  public static Effects proxyEffects(
      EffectsModule instance, Context context, SharedPreferences preferences) {
    return Preconditions.checkNotNull(instance.effects(context, preferences), "Cannot return null from a non-@Nullable @Provides method");
  }
}
