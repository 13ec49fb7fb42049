/*
 * Binds the ResourceManager interface: get() takes an AndroidResourceManager from its provider and
 * passes it through BoatpilotModule.provideResourceManager. The value that method returns is what
 * dependents receive. Both the provider lookup and the module call run on every get(), so this
 * class holds no instance of its own.
 */
package me.veldabex.boatpilot.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.veldabex.boatpilot.core.helpers.AndroidResourceManager;
import me.veldabex.boatpilot.core.helpers.ResourceManager;

public final class BoatpilotModule_ProvideResourceManagerFactory implements Factory<ResourceManager> {
  private final BoatpilotModule module;

  /**
   * Source of the concrete AndroidResourceManager, which is resolved only inside get() and not at
   * construction.
   */
  private final Provider<AndroidResourceManager> resourceManagerProvider;

  public BoatpilotModule_ProvideResourceManagerFactory(
      BoatpilotModule module,
      Provider<AndroidResourceManager> resourceManagerProvider) {
    this.module = module;
    this.resourceManagerProvider = resourceManagerProvider;
  }

  @Override
  public ResourceManager get() {
    return proxyProvideResourceManager(module, resourceManagerProvider.get());
  }

  public static BoatpilotModule_ProvideResourceManagerFactory create(
      BoatpilotModule module,
      Provider<AndroidResourceManager> resourceManagerProvider) {
    return new BoatpilotModule_ProvideResourceManagerFactory(module, resourceManagerProvider);
  }

  /**
   * Accepts an AndroidResourceManager that has already been built, so callers can bypass the
   * provider. A null return from the module raises NullPointerException with the shown message.
   */
  public static ResourceManager proxyProvideResourceManager(BoatpilotModule instance,
      AndroidResourceManager resourceManager) {
    return Preconditions.checkNotNull(
        instance.provideResourceManager(resourceManager),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
