/*
 * Supplies AisProvider instances by calling AisModule.aisProvider on every get, with no caching
 * here, so each call returns whatever the module returns.
 */
package me.veldabex.boatpilot.providers.ais;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AisModule_AisProviderFactory implements Factory<AisProvider> {
  private final AisModule module;

  public AisModule_AisProviderFactory(AisModule module) {
    this.module = module;
  }

  @Override
  public AisProvider get() {
    return proxyAisProvider(module);
  }

  public static AisModule_AisProviderFactory create(AisModule module) {
    return new AisModule_AisProviderFactory(module);
  }

  public static AisProvider proxyAisProvider(AisModule instance) {
    // A null from the module throws NullPointerException with this message.
    return Preconditions.checkNotNull(
        instance.aisProvider(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
