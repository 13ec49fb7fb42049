/*
 * Provides Gson by delegating to BoatpilotModule.provideGson(). Nothing here caches the result, so
 * whether repeated get() calls share one Gson depends only on that module method.
 */
package me.veldabex.boatpilot.di;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BoatpilotModule_ProvideGsonFactory implements Factory<Gson> {
  private final BoatpilotModule module;

  public BoatpilotModule_ProvideGsonFactory(BoatpilotModule module) {
    this.module = module;
  }

  @Override
  public Gson get() {
    return proxyProvideGson(module);
  }

  public static BoatpilotModule_ProvideGsonFactory create(BoatpilotModule module) {
    return new BoatpilotModule_ProvideGsonFactory(module);
  }

  /**
   * Rejects a null Gson from provideGson() by throwing NullPointerException.
   */
  public static Gson proxyProvideGson(BoatpilotModule instance) {
    return Preconditions.checkNotNull(
        instance.provideGson(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
