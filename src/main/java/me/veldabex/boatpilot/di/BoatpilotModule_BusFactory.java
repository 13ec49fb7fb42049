/*
 * Wraps BoatpilotModule.bus() as a Factory for the Otto Bus that other objects receive through the
 * dependency graph. get() delegates to proxyBus, which calls the module on every request.
 */
package me.veldabex.boatpilot.di;

import com.squareup.otto.Bus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BoatpilotModule_BusFactory implements Factory<Bus> {
  private final BoatpilotModule module;

  public BoatpilotModule_BusFactory(BoatpilotModule module) {
    this.module = module;
  }

  @Override
  public Bus get() {
    return proxyBus(module);
  }

  public static BoatpilotModule_BusFactory create(BoatpilotModule module) {
    return new BoatpilotModule_BusFactory(module);
  }

  /**
   * A null Bus from the module raises NullPointerException with the shown message.
   */
  public static Bus proxyBus(BoatpilotModule instance) {
    return Preconditions.checkNotNull(
        instance.bus(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
