/*
 * Wraps BoatpilotModule.context() as a Factory<Context>. Because Factory is a Provider, it matches
 * the Provider<Context> that the asset manager and zoom helper factories take.
 */
package me.veldabex.boatpilot.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BoatpilotModule_ContextFactory implements Factory<Context> {
  private final BoatpilotModule module;

  public BoatpilotModule_ContextFactory(BoatpilotModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return proxyContext(module);
  }

  public static BoatpilotModule_ContextFactory create(BoatpilotModule module) {
    return new BoatpilotModule_ContextFactory(module);
  }

  /**
   * Checks the module's result, so a null Context fails here with NullPointerException and not
   * later where it is used.
   */
  public static Context proxyContext(BoatpilotModule instance) {
    return Preconditions.checkNotNull(
        instance.context(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
