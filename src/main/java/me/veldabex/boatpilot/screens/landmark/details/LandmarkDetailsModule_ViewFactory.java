/*
 * Supplies the landmark-details View by calling the module's view method on each get(), with no
 * other dependencies.
 */
package me.veldabex.boatpilot.screens.landmark.details;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LandmarkDetailsModule_ViewFactory implements Factory<LandmarkDetailsContract.View> {
  private final LandmarkDetailsModule module;

  public LandmarkDetailsModule_ViewFactory(LandmarkDetailsModule module) {
    this.module = module;
  }

  @Override
  public LandmarkDetailsContract.View get() {
    return proxyView(module);
  }

  public static LandmarkDetailsModule_ViewFactory create(LandmarkDetailsModule module) {
    return new LandmarkDetailsModule_ViewFactory(module);
  }

  public static LandmarkDetailsContract.View proxyView(LandmarkDetailsModule instance) {
    // Turns a null from view() into a NullPointerException with this message.
    return Preconditions.checkNotNull(
        instance.view(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
