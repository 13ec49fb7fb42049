/*
 * Supplies an ItemFactory on request. get() pulls Resources from its provider and passes it, with
 * the held module, to proxyItemFactory, which calls the module's itemFactory method and rejects a
 * null result.
 */
package me.veldabex.boatpilot.screens.landmark.editor;

import android.content.res.Resources;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LandmarkEditorModule_ItemFactoryFactory implements Factory<ItemFactory> {
  private final LandmarkEditorModule module;

  private final Provider<Resources> resourcesProvider;

  public LandmarkEditorModule_ItemFactoryFactory(
      LandmarkEditorModule module, Provider<Resources> resourcesProvider) {
    this.module = module;
    this.resourcesProvider = resourcesProvider;
  }

  @Override
  public ItemFactory get() {
    return proxyItemFactory(module, resourcesProvider.get());
  }

  public static LandmarkEditorModule_ItemFactoryFactory create(
      LandmarkEditorModule module, Provider<Resources> resourcesProvider) {
    return new LandmarkEditorModule_ItemFactoryFactory(module, resourcesProvider);
  }

  /**
   * Throws a NullPointerException with the message below if the module returns null, so callers
   * never receive a null ItemFactory.
   */
  public static ItemFactory proxyItemFactory(LandmarkEditorModule instance, Resources resources) {
    return Preconditions.checkNotNull(
        instance.itemFactory(resources), "Cannot return null from a non-@Nullable @Provides method");
  }
}
