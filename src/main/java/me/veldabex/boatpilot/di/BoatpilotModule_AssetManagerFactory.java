/*
 * Supplies an AssetManager by taking a Context from the injected provider and passing it to
 * BoatpilotModule.assetManager(Context). The Context is fetched again on every get() and is not
 * stored, so each call uses whatever the provider returns at that moment.
 */
package me.veldabex.boatpilot.di;

import android.content.Context;
import android.content.res.AssetManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BoatpilotModule_AssetManagerFactory implements Factory<AssetManager> {
  private final BoatpilotModule module;

  /**
   * Resolved only inside get(), never in the constructor.
   */
  private final Provider<Context> contextProvider;

  public BoatpilotModule_AssetManagerFactory(
      BoatpilotModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public AssetManager get() {
    return proxyAssetManager(module, contextProvider.get());
  }

  public static BoatpilotModule_AssetManagerFactory create(
      BoatpilotModule module,
      Provider<Context> contextProvider) {
    return new BoatpilotModule_AssetManagerFactory(module, contextProvider);
  }

  /**
   * Takes a Context that has already been resolved, so callers can skip the provider; a null from
   * the module raises NullPointerException.
   */
  public static AssetManager proxyAssetManager(BoatpilotModule instance, Context context) {
    return Preconditions.checkNotNull(
        instance.assetManager(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
