/*
 * Fills in a LandmarkEditorFragment's dependencies once the fragment exists. The constructor
 * stores six providers. injectMembers takes one value from each provider and passes it to a static
 * setter, which writes a field or, for the presenter, calls setPresenter. Each static setter can
 * also be called on its own to supply a single dependency.
 */
package me.veldabex.boatpilot.screens.landmark.editor;

import com.squareup.otto.Bus;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.veldabex.boatpilot.core.domain.dao.PhotoBlobDao;
import me.veldabex.boatpilot.core.domain.dao.PhotoDao;
import me.veldabex.boatpilot.effects.Effects;
import me.veldabex.boatpilot.router.MainRouter;

public final class LandmarkEditorFragment_MembersInjector implements MembersInjector<LandmarkEditorFragment> {
  private final Provider<Effects> mEffectsProvider;

  private final Provider<Bus> eventManagerProvider;

  private final Provider<PhotoDao> photoDaoProvider;

  private final Provider<PhotoBlobDao> photoBlobDaoProvider;

  private final Provider<MainRouter> mainRouterProvider;

  private final Provider<LandmarkEditorContract.Presenter> presenterProvider;

  public LandmarkEditorFragment_MembersInjector(Provider<Effects> mEffectsProvider,
      Provider<Bus> eventManagerProvider, Provider<PhotoDao> photoDaoProvider,
      Provider<PhotoBlobDao> photoBlobDaoProvider, Provider<MainRouter> mainRouterProvider,
      Provider<LandmarkEditorContract.Presenter> presenterProvider) {
    this.mEffectsProvider = mEffectsProvider;
    this.eventManagerProvider = eventManagerProvider;
    this.photoDaoProvider = photoDaoProvider;
    this.photoBlobDaoProvider = photoBlobDaoProvider;
    this.mainRouterProvider = mainRouterProvider;
    this.presenterProvider = presenterProvider;
  }

  /**
   * Static factory taking the same six providers in the same order as the constructor; it returns
   * the injector typed as the Dagger MembersInjector interface.
   */
  public static MembersInjector<LandmarkEditorFragment> create(
      Provider<Effects> mEffectsProvider, Provider<Bus> eventManagerProvider, Provider<PhotoDao> photoDaoProvider, Provider<PhotoBlobDao> photoBlobDaoProvider, Provider<MainRouter> mainRouterProvider, Provider<LandmarkEditorContract.Presenter> presenterProvider) {
    return new LandmarkEditorFragment_MembersInjector(mEffectsProvider, eventManagerProvider, photoDaoProvider, photoBlobDaoProvider, mainRouterProvider, presenterProvider);
  }

  @Override
  public void injectMembers(LandmarkEditorFragment instance) {
    // Each get() returns whatever its provider supplies at this moment. A fresh call to
    // injectMembers fetches again rather than reusing earlier values.
    injectMEffects(instance, mEffectsProvider.get());
    injectEventManager(instance, eventManagerProvider.get());
    injectPhotoDao(instance, photoDaoProvider.get());
    injectPhotoBlobDao(instance, photoBlobDaoProvider.get());
    injectMainRouter(instance, mainRouterProvider.get());
    // The presenter goes last, so by the time setPresenter runs, every field above is already set
    // on the instance.
    injectSetPresenter(instance, presenterProvider.get());
  }

  /**
   * These setters write the fragment's fields directly, so those fields must stay reachable from
   * this package.
   */
  public static void injectMEffects(LandmarkEditorFragment instance, Effects mEffects) {
    instance.mEffects = mEffects;
  }

  public static void injectEventManager(LandmarkEditorFragment instance, Bus eventManager) {
    instance.eventManager = eventManager;
  }

  public static void injectPhotoDao(LandmarkEditorFragment instance, PhotoDao photoDao) {
    instance.photoDao = photoDao;
  }

  public static void injectPhotoBlobDao(LandmarkEditorFragment instance, PhotoBlobDao photoBlobDao) {
    instance.photoBlobDao = photoBlobDao;
  }

  public static void injectMainRouter(LandmarkEditorFragment instance, MainRouter mainRouter) {
    instance.mainRouter = mainRouter;
  }

  /**
   * The presenter arrives as Object and is cast here. A value of any other type throws
   * ClassCastException before setPresenter is reached.
   */
  public static void injectSetPresenter(LandmarkEditorFragment instance, Object presenter) {
    instance.setPresenter((LandmarkEditorContract.Presenter) presenter);
  }
}
