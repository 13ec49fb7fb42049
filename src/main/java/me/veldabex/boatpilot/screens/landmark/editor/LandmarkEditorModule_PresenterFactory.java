/*
 * Assembles the editor Presenter. get() resolves the view, model, item factory and router
 * providers in parameter order and hands them to proxyPresenter, which invokes the module's
 * presenter method and refuses a null result. The module captured by create() or the constructor
 * is reused for every call.
 */
package me.veldabex.boatpilot.screens.landmark.editor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.veldabex.boatpilot.router.MainRouter;

public final class LandmarkEditorModule_PresenterFactory implements Factory<LandmarkEditorContract.Presenter> {
  private final LandmarkEditorModule module;

  private final Provider<LandmarkEditorContract.View> viewProvider;

  private final Provider<LandmarkEditorContract.Model> modelProvider;

  private final Provider<ItemFactory> itemFactoryProvider;

  private final Provider<MainRouter> mainRouterProvider;

  public LandmarkEditorModule_PresenterFactory(
      LandmarkEditorModule module,
      Provider<LandmarkEditorContract.View> viewProvider,
      Provider<LandmarkEditorContract.Model> modelProvider,
      Provider<ItemFactory> itemFactoryProvider,
      Provider<MainRouter> mainRouterProvider) {
    this.module = module;
    this.viewProvider = viewProvider;
    this.modelProvider = modelProvider;
    this.itemFactoryProvider = itemFactoryProvider;
    this.mainRouterProvider = mainRouterProvider;
  }

  @Override
  public LandmarkEditorContract.Presenter get() {
    return proxyPresenter(
        module,
        viewProvider.get(),
        modelProvider.get(),
        itemFactoryProvider.get(),
        mainRouterProvider.get());
  }

  public static LandmarkEditorModule_PresenterFactory create(
      LandmarkEditorModule module,
      Provider<LandmarkEditorContract.View> viewProvider,
      Provider<LandmarkEditorContract.Model> modelProvider,
      Provider<ItemFactory> itemFactoryProvider,
      Provider<MainRouter> mainRouterProvider) {
    return new LandmarkEditorModule_PresenterFactory(
        module, viewProvider, modelProvider, itemFactoryProvider, mainRouterProvider);
  }

  /**
   * View, model and item factory arrive typed as Object and are cast back before the call, so an
   * argument of the wrong type fails with ClassCastException at run time rather than at compile
   * time; a null result throws NullPointerException with the message below.
   */
  public static LandmarkEditorContract.Presenter proxyPresenter(
      LandmarkEditorModule instance,
      Object view,
      Object model,
      Object itemFactory,
      MainRouter mainRouter) {
    return Preconditions.checkNotNull(
        instance.presenter(
            (LandmarkEditorContract.View) view,
            (LandmarkEditorContract.Model) model,
            (ItemFactory) itemFactory,
            mainRouter),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
