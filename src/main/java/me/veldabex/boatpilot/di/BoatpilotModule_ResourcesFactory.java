/*
 * Supplies Android Resources from BoatpilotModule.resources() through get(). Unlike the asset
 * manager factory, it needs no Context argument, and every call goes back to the module.
 */
package me.veldabex.boatpilot.di;

import android.content.res.Resources;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BoatpilotModule_ResourcesFactory implements Factory<Resources> {
  private final BoatpilotModule module;

  public BoatpilotModule_ResourcesFactory(BoatpilotModule module) {
    this.module = module;
  }

  @Override
  public Resources get() {
    return proxyResources(module);
  }

  public static BoatpilotModule_ResourcesFactory create(BoatpilotModule module) {
    return new BoatpilotModule_ResourcesFactory(module);
  }

  /**
   * Guards against a null Resources from the module by throwing NullPointerException with the
   * shown message.
   */
  public static Resources proxyResources(BoatpilotModule instance) {
    return Preconditions.checkNotNull(
        instance.resources(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
