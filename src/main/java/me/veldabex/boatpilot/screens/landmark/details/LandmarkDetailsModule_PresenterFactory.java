/*
 * Builds the landmark-details Presenter for Dagger. Each get() reads the view, model, item factory
 * and router from their providers and passes them to the module's presenter method. The static
 * create and proxyPresenter methods expose the same steps without needing a factory instance, and
 * a null Presenter from the module is rejected with an exception.
 */
package me.veldabex.boatpilot.screens.landmark.details;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.veldabex.boatpilot.router.MainRouter;

public final class LandmarkDetailsModule_PresenterFactory
    implements Factory<LandmarkDetailsContract.Presenter> {
  private final LandmarkDetailsModule module;

  private final Provider<LandmarkDetailsContract.View> viewProvider;

  private final Provider<LandmarkDetailsContract.Model> modelProvider;

  private final Provider<ItemFactory> itemFactoryProvider;

  private final Provider<MainRouter> mainRouterProvider;

  public LandmarkDetailsModule_PresenterFactory(
      LandmarkDetailsModule module,
      Provider<LandmarkDetailsContract.View> viewProvider,
      Provider<LandmarkDetailsContract.Model> modelProvider,
      Provider<ItemFactory> itemFactoryProvider,
      Provider<MainRouter> mainRouterProvider) {
    this.module = module;
    this.viewProvider = viewProvider;
    this.modelProvider = modelProvider;
    this.itemFactoryProvider = itemFactoryProvider;
    this.mainRouterProvider = mainRouterProvider;
  }

  /**
   * Every call asks each provider anew and hands the results straight to the module; this factory
   * keeps no Presenter instance.
   */
  @Override
  public LandmarkDetailsContract.Presenter get() {
    return proxyPresenter(
        module,
        viewProvider.get(),
        modelProvider.get(),
        itemFactoryProvider.get(),
        mainRouterProvider.get());
  }

  public static LandmarkDetailsModule_PresenterFactory create(
      LandmarkDetailsModule module,
      Provider<LandmarkDetailsContract.View> viewProvider,
      Provider<LandmarkDetailsContract.Model> modelProvider,
      Provider<ItemFactory> itemFactoryProvider,
      Provider<MainRouter> mainRouterProvider) {
    return new LandmarkDetailsModule_PresenterFactory(module, viewProvider, modelProvider, itemFactoryProvider, mainRouterProvider);
  }

  /**
   * The first three dependencies arrive as plain Objects and are cast back before the module runs,
   * so an argument of the wrong type fails with ClassCastException here.
   */
  public static LandmarkDetailsContract.Presenter proxyPresenter(
      LandmarkDetailsModule instance,
      Object view,
      Object model,
      Object itemFactory,
      MainRouter mainRouter) {
    // A null from presenter(...) becomes a NullPointerException carrying this message, so the
    // Presenter is never null.
    return Preconditions.checkNotNull(
        instance.presenter((LandmarkDetailsContract.View) view, (LandmarkDetailsContract.Model) model,
            (ItemFactory) itemFactory, mainRouter), "Cannot return null from a non-@Nullable @Provides method");
  }
}
