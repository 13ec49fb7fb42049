/*
 * Exposes BoatpilotModule.application() as a Factory<Application>, so other objects can get the
 * Application through get(). Each get() calls back into the module and turns a null result into an
 * exception.
 */
package me.veldabex.boatpilot.di;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BoatpilotModule_ApplicationFactory implements Factory<Application> {
  private final BoatpilotModule module;

  public BoatpilotModule_ApplicationFactory(BoatpilotModule module) {
    this.module = module;
  }

  @Override
  public Application get() {
    return proxyApplication(module);
  }

  public static BoatpilotModule_ApplicationFactory create(BoatpilotModule module) {
    return new BoatpilotModule_ApplicationFactory(module);
  }

  /**
   * Static entry point with the module passed in. Preconditions.checkNotNull throws
   * NullPointerException with the given message when application() returns null.
   */
  public static Application proxyApplication(BoatpilotModule instance) {
    return Preconditions.checkNotNull(
        instance.application(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
