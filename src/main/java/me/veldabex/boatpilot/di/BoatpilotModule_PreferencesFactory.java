/*
 * Hands out the SharedPreferences from BoatpilotModule.preferences() through the Factory
 * interface. get() neither copies nor caches the result and calls the module on every request.
 */
package me.veldabex.boatpilot.di;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BoatpilotModule_PreferencesFactory implements Factory<SharedPreferences> {
  private final BoatpilotModule module;

  public BoatpilotModule_PreferencesFactory(BoatpilotModule module) {
    this.module = module;
  }

  @Override
  public SharedPreferences get() {
    return proxyPreferences(module);
  }

  public static BoatpilotModule_PreferencesFactory create(BoatpilotModule module) {
    return new BoatpilotModule_PreferencesFactory(module);
  }

  /**
   * A null from preferences() becomes a NullPointerException carrying the shown message, which
   * stops injection at this binding.
   */
  public static SharedPreferences proxyPreferences(BoatpilotModule instance) {
    return Preconditions.checkNotNull(
        instance.preferences(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
