/*
 * Builds the editor's Model on each get() call. It draws a LandmarkDao, PhotoDao, PhotoBlobDao and
 * event Bus from their providers, in that order, and passes them with the module to proxyModel.
 * proxyModel forwards them to the module's model method and fails on a null result. create() is a
 * static shortcut for the constructor, so both paths give the same wiring.
 */
package me.veldabex.boatpilot.screens.landmark.editor;

import com.squareup.otto.Bus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.veldabex.boatpilot.core.domain.dao.LandmarkDao;
import me.veldabex.boatpilot.core.domain.dao.PhotoBlobDao;
import me.veldabex.boatpilot.core.domain.dao.PhotoDao;

public final class LandmarkEditorModule_ModelFactory implements Factory<LandmarkEditorContract.Model> {
  private final LandmarkEditorModule module;

  private final Provider<LandmarkDao> landmarkDaoProvider;

  private final Provider<PhotoDao> photoDaoProvider;

  private final Provider<PhotoBlobDao> photoBlobDaoProvider;

  private final Provider<Bus> eventBusProvider;

  public LandmarkEditorModule_ModelFactory(
      LandmarkEditorModule module,
      Provider<LandmarkDao> landmarkDaoProvider,
      Provider<PhotoDao> photoDaoProvider,
      Provider<PhotoBlobDao> photoBlobDaoProvider,
      Provider<Bus> eventBusProvider) {
    this.module = module;
    this.landmarkDaoProvider = landmarkDaoProvider;
    this.photoDaoProvider = photoDaoProvider;
    this.photoBlobDaoProvider = photoBlobDaoProvider;
    this.eventBusProvider = eventBusProvider;
  }

  /**
   * Each call queries every provider anew; whether the returned dependencies are shared instances
   * depends on how those providers are scoped.
   */
  @Override
  public LandmarkEditorContract.Model get() {
    return proxyModel(
        module,
        landmarkDaoProvider.get(),
        photoDaoProvider.get(),
        photoBlobDaoProvider.get(),
        eventBusProvider.get());
  }

  public static LandmarkEditorModule_ModelFactory create(
      LandmarkEditorModule module,
      Provider<LandmarkDao> landmarkDaoProvider,
      Provider<PhotoDao> photoDaoProvider,
      Provider<PhotoBlobDao> photoBlobDaoProvider,
      Provider<Bus> eventBusProvider) {
    return new LandmarkEditorModule_ModelFactory(
        module, landmarkDaoProvider, photoDaoProvider, photoBlobDaoProvider, eventBusProvider);
  }

  /**
   * Throws a NullPointerException carrying the message below when the module's model method
   * returns null, instead of passing null on.
   */
  public static LandmarkEditorContract.Model proxyModel(
      LandmarkEditorModule instance,
      LandmarkDao landmarkDao,
      PhotoDao photoDao,
      PhotoBlobDao photoBlobDao,
      Bus eventBus) {
    return Preconditions.checkNotNull(
        instance.model(landmarkDao, photoDao, photoBlobDao, eventBus),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
