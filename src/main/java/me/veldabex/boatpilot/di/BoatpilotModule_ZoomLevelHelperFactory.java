/*
 * Provides the ZoomLevelHelper: get() resolves a Context from the injected provider and hands it
 * to BoatpilotModule.zoomLevelHelper(Context). The Context is looked up on each call and not kept,
 * so the module always receives the one the provider returns at that time.
 */
package me.veldabex.boatpilot.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.veldabex.boatpilot.screens.zoom.ZoomLevelHelper;

public final class BoatpilotModule_ZoomLevelHelperFactory implements Factory<ZoomLevelHelper> {
  private final BoatpilotModule module;

  /**
   * Read only inside get(), never in the constructor, so the Context is obtained on demand.
   */
  private final Provider<Context> contextProvider;

  public BoatpilotModule_ZoomLevelHelperFactory(
      BoatpilotModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public ZoomLevelHelper get() {
    return proxyZoomLevelHelper(module, contextProvider.get());
  }

  public static BoatpilotModule_ZoomLevelHelperFactory create(
      BoatpilotModule module,
      Provider<Context> contextProvider) {
    return new BoatpilotModule_ZoomLevelHelperFactory(module, contextProvider);
  }

  /**
   * Static path that takes a Context the caller has already resolved; a null from
   * zoomLevelHelper(context) ends in NullPointerException.
   */
  public static ZoomLevelHelper proxyZoomLevelHelper(BoatpilotModule instance, Context context) {
    return Preconditions.checkNotNull(
        instance.zoomLevelHelper(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
