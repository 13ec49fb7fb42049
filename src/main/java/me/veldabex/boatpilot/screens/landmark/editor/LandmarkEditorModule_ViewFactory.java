/*
 * Produces the editor View by asking the held module for it on each get(); create() and the
 * constructor only capture that module.
 */
package me.veldabex.boatpilot.screens.landmark.editor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LandmarkEditorModule_ViewFactory implements Factory<LandmarkEditorContract.View> {
  private final LandmarkEditorModule module;

  public LandmarkEditorModule_ViewFactory(LandmarkEditorModule module) {
    this.module = module;
  }

  @Override
  public LandmarkEditorContract.View get() {
    return proxyView(module);
  }

  public static LandmarkEditorModule_ViewFactory create(LandmarkEditorModule module) {
    return new LandmarkEditorModule_ViewFactory(module);
  }

  /**
   * A null from the module's view method throws NullPointerException instead of being returned.
   */
  public static LandmarkEditorContract.View proxyView(LandmarkEditorModule instance) {
    return Preconditions.checkNotNull(
        instance.view(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
