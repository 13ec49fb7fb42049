/*
 * Builds and holds an activity-level dependency graph. Its Builder collects an activity module, an
 * optional router module and a parent BoatpilotComponent. The constructor then calls initialize
 * once to set up providers, and the inject methods use them to fill fields of activities, a view
 * and fragments. The FragmentActivity and MainRouter are memoized with DoubleCheck, so one
 * component always hands out the same instance of each. Values from the parent component are
 * fetched again on every request, either directly or through small Provider adapters that reject
 * null. Two nested landmark subcomponents reuse these adapters and the shared router, and add
 * their own memoized view, model, item factory and presenter.
 */
package me.veldabex.boatpilot.di;

import android.content.res.Resources;

import androidx.fragment.app.FragmentActivity;

import com.squareup.otto.Bus;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.veldabex.boatpilot.MainActivity;
import me.veldabex.boatpilot.MainActivity_MembersInjector;
import me.veldabex.boatpilot.core.domain.dao.BookmarksDao;
import me.veldabex.boatpilot.core.domain.dao.CommentsDao;
import me.veldabex.boatpilot.core.domain.dao.CommonPropsDao;
import me.veldabex.boatpilot.core.domain.dao.LandmarkDao;
import me.veldabex.boatpilot.core.domain.dao.PhotoBlobDao;
import me.veldabex.boatpilot.core.domain.dao.PhotoDao;
import me.veldabex.boatpilot.map.MapActivity;
import me.veldabex.boatpilot.map.MapActivity_MembersInjector;
import me.veldabex.boatpilot.map.search.SearchFragment;
import me.veldabex.boatpilot.map.search.SearchFragment_MembersInjector;
import me.veldabex.boatpilot.map.sidebar.SideBarView;
import me.veldabex.boatpilot.map.sidebar.SideBarView_MembersInjector;
import me.veldabex.boatpilot.router.MainRouter;
import me.veldabex.boatpilot.router.RouterModule;
import me.veldabex.boatpilot.router.RouterModule_RouterFactory;
import me.veldabex.boatpilot.screens.faq.FaqFragment;
import me.veldabex.boatpilot.screens.faq.FaqFragment_MembersInjector;
import me.veldabex.boatpilot.screens.landmark.details.LandmarkDetailsComponent;
import me.veldabex.boatpilot.screens.landmark.details.LandmarkDetailsFragment;
import me.veldabex.boatpilot.screens.landmark.details.LandmarkDetailsFragment_MembersInjector;
import me.veldabex.boatpilot.screens.landmark.details.LandmarkDetailsModule;
import me.veldabex.boatpilot.screens.landmark.details.LandmarkDetailsModule_ItemFactoryFactory;
import me.veldabex.boatpilot.screens.landmark.details.LandmarkDetailsModule_ModelFactory;
import me.veldabex.boatpilot.screens.landmark.details.LandmarkDetailsModule_PresenterFactory;
import me.veldabex.boatpilot.screens.landmark.details.LandmarkDetailsModule_ViewFactory;
import me.veldabex.boatpilot.screens.landmark.editor.LandmarkEditorComponent;
import me.veldabex.boatpilot.screens.landmark.editor.LandmarkEditorFragment;
import me.veldabex.boatpilot.screens.landmark.editor.LandmarkEditorFragment_MembersInjector;
import me.veldabex.boatpilot.screens.landmark.editor.LandmarkEditorModule;
import me.veldabex.boatpilot.screens.landmark.editor.LandmarkEditorModule_ItemFactoryFactory;
import me.veldabex.boatpilot.screens.landmark.editor.LandmarkEditorModule_ModelFactory;
import me.veldabex.boatpilot.screens.landmark.editor.LandmarkEditorModule_PresenterFactory;
import me.veldabex.boatpilot.screens.landmark.editor.LandmarkEditorModule_ViewFactory;
import me.veldabex.boatpilot.screens.tutorial.TutorialFragment;
import me.veldabex.boatpilot.screens.tutorial.TutorialFragment_MembersInjector;
import me.veldabex.boatpilot.screens.tutorial.oneregion.OneRegionFragment;
import me.veldabex.boatpilot.screens.tutorial.oneregion.OneRegionFragment_MembersInjector;

public final class DaggerActivityComponent implements ActivityComponent {
  /**
   * Parent component that supplies preferences, configuration, DAOs, bus and effects. The inject
   * methods call it directly on every injection rather than caching what it returns.
   */
  private final BoatpilotComponent boatpilotComponent;

  /**
   * Wrapped in DoubleCheck, so the module factory runs on the first get() only, and later calls
   * return that same FragmentActivity.
   */
  private Provider<FragmentActivity> fragmentActivityProvider;

  /**
   * Not memoized: each get() asks the parent for the bus again. It is handed to the router factory
   * and to both subcomponent model factories.
   */
  private BusProvider busProvider;

  /**
   * Memoized, so activity() callers, every injected activity and fragment, and both subcomponent
   * presenters share one MainRouter per component instance.
   */
  private Provider<MainRouter> routerProvider;

  /**
   * This and the following adapter fields are only read by the subcomponent initializers. Those
   * run when a landmark subcomponent is built, which is always after this component's initialize
   * has assigned them.
   */
  private LandmarksProvider landmarksProvider;

  private BookmarksProvider bookmarksProvider;

  private CommentsProvider commentsProvider;

  private ResourcesProvider resourcesProvider;

  private PhotosProvider photosProvider;

  private BlobsProvider blobsProvider;

  private CommonPropsProvider commonPropsProvider;

  /**
   * Reached only through Builder.build, which has already checked that the required module and the
   * parent component are present.
   */
  private DaggerActivityComponent(
      MainActivityModule mainActivityModuleParam,
      RouterModule routerModuleParam,
      BoatpilotComponent boatpilotComponentParam) {
    this.boatpilotComponent = boatpilotComponentParam;
    initialize(mainActivityModuleParam, routerModuleParam, boatpilotComponentParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters here: the activity and bus providers are assigned before the router provider
   * because RouterModule_RouterFactory.create receives the current field values. Creating the
   * router factory first would pass it nulls. Nothing is instantiated here; the router and
   * activity are created lazily on their first get().
   */
  @SuppressWarnings("unchecked")
  private void initialize(
      final MainActivityModule mainActivityModuleParam,
      final RouterModule routerModuleParam,
      final BoatpilotComponent boatpilotComponentParam) {
    this.fragmentActivityProvider =
        DoubleCheck.provider(MainActivityModule_FragmentActivityFactory.create(mainActivityModuleParam));
    this.busProvider = new BusProvider(boatpilotComponentParam);
    this.routerProvider =
        DoubleCheck.provider(
            RouterModule_RouterFactory.create(
                routerModuleParam, fragmentActivityProvider, busProvider));
    this.landmarksProvider = new LandmarksProvider(boatpilotComponentParam);
    this.bookmarksProvider = new BookmarksProvider(boatpilotComponentParam);
    this.commentsProvider = new CommentsProvider(boatpilotComponentParam);
    this.resourcesProvider = new ResourcesProvider(boatpilotComponentParam);
    this.photosProvider = new PhotosProvider(boatpilotComponentParam);
    this.blobsProvider = new BlobsProvider(boatpilotComponentParam);
    this.commonPropsProvider = new CommonPropsProvider(boatpilotComponentParam);
  }

  @Override
  public FragmentActivity activity() {
    return fragmentActivityProvider.get();
  }

  @Override
  public MainRouter router() {
    return routerProvider.get();
  }

  @Override
  public LandmarkDetailsComponent.Builder landmarkDetailsComponentBuilder() {
    return new LandmarkDetailsComponentBuilder();
  }

  @Override
  public LandmarkEditorComponent.Builder landmarkEditorComponentBuilder() {
    return new LandmarkEditorComponentBuilder();
  }

  @Override
  public void inject(MainActivity activity) {
    injectMainActivity(activity);
  }

  @Override
  public void inject(MapActivity activity) {
    injectMapActivity(activity);
  }

  @Override
  public void inject(SideBarView sideBarView) {
    injectSideBarView(sideBarView);
  }

  @Override
  public void inject(SearchFragment searchFragment) {
    injectSearchFragment(searchFragment);
  }

  @Override
  public void inject(FaqFragment faqFragment) {
    injectFaqFragment(faqFragment);
  }

  @Override
  public void inject(OneRegionFragment oneRegionFragment) {
    injectOneRegionFragment(oneRegionFragment);
  }

  @Override
  public void inject(TutorialFragment tutorialFragment) {
    injectTutorialFragment(tutorialFragment);
  }

  /**
   * Sets preferences and configuration straight from the parent. If the parent returns null for
   * either, checkNotNull throws a NullPointerException with the given message, and the activity is
   * left partly injected.
   */
  private MainActivity injectMainActivity(MainActivity instance) {
    MainActivity_MembersInjector.injectPreferences(
        instance,
            Preconditions.checkNotNull(
                    boatpilotComponent.preferences(),
                    "Cannot return null from a non-@Nullable component method"));
    MainActivity_MembersInjector.injectConfiguration(
        instance,
            Preconditions.checkNotNull(
                    boatpilotComponent.configuration(),
                    "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * A MapActivity is passed to MainActivity's injector, so it is a MainActivity. Those inherited
   * fields are set first, then MapActivity's own. As a result, preferences and configuration are
   * each requested from the parent twice, once per injector.
   */
  private MapActivity injectMapActivity(MapActivity instance) {
    MainActivity_MembersInjector.injectPreferences(
        instance,
            Preconditions.checkNotNull(
                    boatpilotComponent.preferences(),
                    "Cannot return null from a non-@Nullable component method"));
    MainActivity_MembersInjector.injectConfiguration(
        instance,
            Preconditions.checkNotNull(
                    boatpilotComponent.configuration(),
                    "Cannot return null from a non-@Nullable component method"));
    MapActivity_MembersInjector.injectPhotoBlobDao(
        instance,
            Preconditions.checkNotNull(
                    boatpilotComponent.blobs(), "Cannot return null from a non-@Nullable component method"));
    MapActivity_MembersInjector.injectRouteManager(
        instance,
            Preconditions.checkNotNull(
                    boatpilotComponent.routeManager2(),
                    "Cannot return null from a non-@Nullable component method"));
    MapActivity_MembersInjector.injectPhotoDao(
        instance,
            Preconditions.checkNotNull(
                    boatpilotComponent.photos(),
                    "Cannot return null from a non-@Nullable component method"));
    MapActivity_MembersInjector.injectLandmarks(
        instance,
            Preconditions.checkNotNull(
                    boatpilotComponent.landmarks(),
                    "Cannot return null from a non-@Nullable component method"));
    MapActivity_MembersInjector.injectAdsDao(
        instance,
            Preconditions.checkNotNull(
                    boatpilotComponent.ads(), "Cannot return null from a non-@Nullable component method"));
    MapActivity_MembersInjector.injectPreferences(
        instance,
            Preconditions.checkNotNull(
                    boatpilotComponent.preferences(),
                    "Cannot return null from a non-@Nullable component method"));
    MapActivity_MembersInjector.injectEventBus(
        instance,
            Preconditions.checkNotNull(
                    boatpilotComponent.bus(), "Cannot return null from a non-@Nullable component method"));
    MapActivity_MembersInjector.injectConfiguration(
        instance,
            Preconditions.checkNotNull(
                    boatpilotComponent.configuration(),
                    "Cannot return null from a non-@Nullable component method"));
    MapActivity_MembersInjector.injectEffects(
        instance,
            Preconditions.checkNotNull(
                    boatpilotComponent.effects(), "Cannot return null from a non-@Nullable component method"));
    // Uses the memoized router, so the activity receives the same MainRouter that router()
    // returns.
    MapActivity_MembersInjector.injectRouter(instance, routerProvider.get());
    MapActivity_MembersInjector.injectZoomLevelHelper(
        instance,
            Preconditions.checkNotNull(
                    boatpilotComponent.zoomLevelHelper(),
                    "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Needs only configuration and effects, so building the router is never triggered from here.
   */
  private SideBarView injectSideBarView(SideBarView instance) {
    SideBarView_MembersInjector.injectConfiguration(
        instance,
            Preconditions.checkNotNull(
                    boatpilotComponent.configuration(),
                    "Cannot return null from a non-@Nullable component method"));
    SideBarView_MembersInjector.injectEffects(
        instance,
            Preconditions.checkNotNull(
                    boatpilotComponent.effects(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Neither value here comes from a local provider; both are read from the parent on each
   * injection.
   */
  private SearchFragment injectSearchFragment(SearchFragment instance) {
    SearchFragment_MembersInjector.injectLandmarks(
        instance,
            Preconditions.checkNotNull(
                    boatpilotComponent.landmarks(),
                    "Cannot return null from a non-@Nullable component method"));
    SearchFragment_MembersInjector.injectSharedPreferences(
        instance,
            Preconditions.checkNotNull(
                    boatpilotComponent.preferences(),
                    "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Calling routerProvider.get() here may be the call that first creates the router, and with it
   * the FragmentActivity.
   */
  private FaqFragment injectFaqFragment(FaqFragment instance) {
    FaqFragment_MembersInjector.injectMRouter(instance, routerProvider.get());
    FaqFragment_MembersInjector.injectMEffects(
        instance,
            Preconditions.checkNotNull(
                boatpilotComponent.effects(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Same two dependencies as the FAQ fragment, in the same order.
   */
  private OneRegionFragment injectOneRegionFragment(OneRegionFragment instance) {
    OneRegionFragment_MembersInjector.injectMRouter(instance, routerProvider.get());
    OneRegionFragment_MembersInjector.injectMEffects(
        instance,
            Preconditions.checkNotNull(
                    boatpilotComponent.effects(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Effects are set before the router here; the two calls do not depend on each other, so the
   * order has no effect on the result.
   */
  private TutorialFragment injectTutorialFragment(TutorialFragment instance) {
    TutorialFragment_MembersInjector.injectMEffects(
        instance,
            Preconditions.checkNotNull(
                    boatpilotComponent.effects(), "Cannot return null from a non-@Nullable component method"));
    TutorialFragment_MembersInjector.injectMRouter(instance, routerProvider.get());
    return instance;
  }

  /**
   * Collects inputs for a new component. Each setter rejects null at once with a
   * NullPointerException and returns this for chaining.
   */
  public static final class Builder {
    private MainActivityModule mainActivityModule;

    private RouterModule routerModule;

    private BoatpilotComponent boatpilotComponent;

    private Builder() {
    }

    public Builder mainActivityModule(MainActivityModule mainActivityModule) {
      this.mainActivityModule = Preconditions.checkNotNull(mainActivityModule);
      return this;
    }

    public Builder routerModule(RouterModule routerModule) {
      this.routerModule = Preconditions.checkNotNull(routerModule);
      return this;
    }

    public Builder boatpilotComponent(BoatpilotComponent boatpilotComponent) {
      this.boatpilotComponent = Preconditions.checkNotNull(boatpilotComponent);
      return this;
    }

    /**
     * The activity module and the parent component are required; leaving either unset throws an
     * IllegalStateException naming its class. Only the router module falls back to a new
     * RouterModule. For example, builder().mainActivityModule(m).boatpilotComponent(c).build()
     * succeeds. Calling build twice yields two components with separate caches, and so two
     * different routers.
     */
    public ActivityComponent build() {
      if (mainActivityModule == null) {
        throw new IllegalStateException(MainActivityModule.class.getCanonicalName() + " must be set");
      }
      if (routerModule == null) {
        this.routerModule = new RouterModule();
      }
      if (boatpilotComponent == null) {
        throw new IllegalStateException(BoatpilotComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerActivityComponent(mainActivityModule, routerModule, boatpilotComponent);
    }
  }

  /**
   * Adapts the parent's bus() method to a Provider. It caches nothing, so whether repeated get()
   * calls return the same Bus depends on the parent alone.
   */
  private static class BusProvider implements Provider<Bus> {
    private final BoatpilotComponent boatpilotComponent;

    BusProvider(BoatpilotComponent boatpilotComponent) {
      this.boatpilotComponent = boatpilotComponent;
    }

    @Override
    public Bus get() {
      return Preconditions.checkNotNull(boatpilotComponent.bus(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Same adapter pattern for landmarks; both the details model and the editor model read landmarks
   * through it.
   */
  private static class LandmarksProvider implements Provider<LandmarkDao> {
    private final BoatpilotComponent boatpilotComponent;

    LandmarksProvider(BoatpilotComponent boatpilotComponent) {
      this.boatpilotComponent = boatpilotComponent;
    }

    @Override
    public LandmarkDao get() {
      return Preconditions.checkNotNull(boatpilotComponent.landmarks(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Used only by the details model factory.
   */
  private static class BookmarksProvider implements Provider<BookmarksDao> {
    private final BoatpilotComponent boatpilotComponent;

    BookmarksProvider(BoatpilotComponent boatpilotComponent) {
      this.boatpilotComponent = boatpilotComponent;
    }

    @Override
    public BookmarksDao get() {
      return Preconditions.checkNotNull(boatpilotComponent.bookmarks(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Feeds both the details model and the details item factory.
   */
  private static class CommentsProvider implements Provider<CommentsDao> {
    private final BoatpilotComponent boatpilotComponent;

    CommentsProvider(BoatpilotComponent boatpilotComponent) {
      this.boatpilotComponent = boatpilotComponent;
    }

    @Override
    public CommentsDao get() {
      return Preconditions.checkNotNull(boatpilotComponent.comments(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Both item factories read Resources through this adapter.
   */
  private static class ResourcesProvider implements Provider<Resources> {
    private final BoatpilotComponent boatpilotComponent;

    ResourcesProvider(BoatpilotComponent boatpilotComponent) {
      this.boatpilotComponent = boatpilotComponent;
    }

    @Override
    public Resources get() {
      return Preconditions.checkNotNull(boatpilotComponent.resources(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Shared by the details item factory and the editor model.
   */
  private static class PhotosProvider implements Provider<PhotoDao> {
    private final BoatpilotComponent boatpilotComponent;

    PhotosProvider(BoatpilotComponent boatpilotComponent) {
      this.boatpilotComponent = boatpilotComponent;
    }

    @Override
    public PhotoDao get() {
      return Preconditions.checkNotNull(boatpilotComponent.photos(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Shared by the details item factory and the editor model, like the photo adapter.
   */
  private static class BlobsProvider implements Provider<PhotoBlobDao> {
    private final BoatpilotComponent boatpilotComponent;

    BlobsProvider(BoatpilotComponent boatpilotComponent) {
      this.boatpilotComponent = boatpilotComponent;
    }

    @Override
    public PhotoBlobDao get() {
      return Preconditions.checkNotNull(boatpilotComponent.blobs(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Used only by the details item factory.
   */
  private static class CommonPropsProvider implements Provider<CommonPropsDao> {
    private final BoatpilotComponent boatpilotComponent;

    CommonPropsProvider(BoatpilotComponent boatpilotComponent) {
      this.boatpilotComponent = boatpilotComponent;
    }

    @Override
    public CommonPropsDao get() {
      return Preconditions.checkNotNull(boatpilotComponent.commonProps(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Inner class, so the component it builds can reach the outer providers and router. The module
   * must be set before build, or build throws an IllegalStateException. Every build call creates a
   * new component with its own caches.
   */
  private final class LandmarkDetailsComponentBuilder implements LandmarkDetailsComponent.Builder {
    private LandmarkDetailsModule landmarkDetailsModule;

    @Override
    public LandmarkDetailsComponentBuilder landmarkDetailsModule(
        LandmarkDetailsModule landmarkDetailsModule) {
      this.landmarkDetailsModule = Preconditions.checkNotNull(landmarkDetailsModule);
      return this;
    }

    @Override
    public LandmarkDetailsComponent build() {
      if (landmarkDetailsModule == null) {
        throw new IllegalStateException(LandmarkDetailsModule.class.getCanonicalName() + " must be set");
      }
      return new LandmarkDetailsComponentImpl(landmarkDetailsModule);
    }
  }

  private final class LandmarkEditorComponentBuilder implements LandmarkEditorComponent.Builder {
    private LandmarkEditorModule landmarkEditorModule;

    @Override
    public LandmarkEditorComponentBuilder landmarkEditorModule(
        LandmarkEditorModule landmarkEditorModule) {
      this.landmarkEditorModule = Preconditions.checkNotNull(landmarkEditorModule);
      return this;
    }

    @Override
    public LandmarkEditorComponent build() {
      if (landmarkEditorModule == null) {
        throw new IllegalStateException(LandmarkEditorModule.class.getCanonicalName() + " must be set");
      }
      return new LandmarkEditorComponentImpl(landmarkEditorModule);
    }
  }

  /**
   * Raw Provider fields hold the module-typed objects, which is why the unchecked warnings are
   * suppressed. Each instance memoizes its own view, model, item factory and presenter, so a
   * fragment injected twice through one instance receives the same presenter.
   */
  private final class LandmarkDetailsComponentImpl implements LandmarkDetailsComponent {
    private Provider viewProvider;

    private Provider modelProvider;

    private Provider itemFactoryProvider;

    private Provider presenterProvider;

    @SuppressWarnings("unchecked")
    private LandmarkDetailsComponentImpl(LandmarkDetailsModule landmarkDetailsModuleParam) {

      initialize(landmarkDetailsModuleParam);

    }

    /**
     * The presenter is created last because its factory receives the view, model and item factory
     * provider fields. Assigning it first would hand it nulls. The model and item factory only
     * read the DAO adapters on their first get(), and the presenter gets the outer memoized
     * router.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final LandmarkDetailsModule landmarkDetailsModuleParam) {
      this.viewProvider =
          DoubleCheck.provider(LandmarkDetailsModule_ViewFactory.create(landmarkDetailsModuleParam));
      this.modelProvider =
          DoubleCheck.provider(
              LandmarkDetailsModule_ModelFactory.create(
                  landmarkDetailsModuleParam, landmarksProvider, bookmarksProvider, busProvider, commentsProvider));
      this.itemFactoryProvider =
          DoubleCheck.provider(
              LandmarkDetailsModule_ItemFactoryFactory.create(
                  landmarkDetailsModuleParam,
                  resourcesProvider,
                  photosProvider,
                  blobsProvider,
                  commonPropsProvider,
                  commentsProvider));
      this.presenterProvider =
          DoubleCheck.provider(
              LandmarkDetailsModule_PresenterFactory.create(
                  landmarkDetailsModuleParam, viewProvider, modelProvider, itemFactoryProvider, routerProvider));
    }

    @Override
    public void inject(LandmarkDetailsFragment fragment) {
      injectLandmarkDetailsFragment(fragment);
    }

    /**
     * Effects are fetched from the parent on each call. The presenter comes from this
     * subcomponent's cache, and its first get() builds the view, model and item factory it depends
     * on.
     */
    private LandmarkDetailsFragment injectLandmarkDetailsFragment(LandmarkDetailsFragment instance) {
      LandmarkDetailsFragment_MembersInjector.injectMEffects(
          instance,
              Preconditions.checkNotNull(
                      boatpilotComponent.effects(),
                      "Cannot return null from a non-@Nullable component method"));
      LandmarkDetailsFragment_MembersInjector.injectSetPresenter(
          instance, presenterProvider.get());
      return instance;
    }
  }

  /**
   * Mirrors the details subcomponent but wires editor-specific factories. Its caches are separate,
   * so the editor and details presenters never share a view or model.
   */
  private final class LandmarkEditorComponentImpl implements LandmarkEditorComponent {
    private Provider viewProvider;

    private Provider modelProvider;

    private Provider itemFactoryProvider;

    private Provider presenterProvider;

    @SuppressWarnings("unchecked")
    private LandmarkEditorComponentImpl(LandmarkEditorModule landmarkEditorModuleParam) {

      initialize(landmarkEditorModuleParam);

    }

    /**
     * The same ordering rule applies: view, model and item factory are assigned before the
     * presenter factory captures them. The model receives landmarks, photos, blobs and bus
     * adapters; the item factory receives only resources.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final LandmarkEditorModule landmarkEditorModuleParam) {
      this.viewProvider =
          DoubleCheck.provider(LandmarkEditorModule_ViewFactory.create(landmarkEditorModuleParam));
      this.modelProvider =
          DoubleCheck.provider(
              LandmarkEditorModule_ModelFactory.create(
                  landmarkEditorModuleParam, landmarksProvider, photosProvider, blobsProvider, busProvider));
      this.itemFactoryProvider =
          DoubleCheck.provider(LandmarkEditorModule_ItemFactoryFactory.create(landmarkEditorModuleParam, resourcesProvider));
      this.presenterProvider =
          DoubleCheck.provider(
              LandmarkEditorModule_PresenterFactory.create(
                  landmarkEditorModuleParam, viewProvider, modelProvider, itemFactoryProvider, routerProvider));
    }

    @Override
    public void inject(LandmarkEditorFragment fragment) {
      injectLandmarkEditorFragment(fragment);
    }

    /**
     * The event manager here is the parent's bus, read directly rather than through busProvider,
     * though both end up calling bus(). The photo and blob DAOs are also read from the parent. The
     * router and presenter come from the shared and local caches.
     */
    private LandmarkEditorFragment injectLandmarkEditorFragment(LandmarkEditorFragment instance) {
      LandmarkEditorFragment_MembersInjector.injectMEffects(
          instance,
              Preconditions.checkNotNull(
                      boatpilotComponent.effects(),
                      "Cannot return null from a non-@Nullable component method"));
      LandmarkEditorFragment_MembersInjector.injectEventManager(
          instance,
              Preconditions.checkNotNull(
                      boatpilotComponent.bus(), "Cannot return null from a non-@Nullable component method"));
      LandmarkEditorFragment_MembersInjector.injectPhotoDao(
          instance,
              Preconditions.checkNotNull(
                      boatpilotComponent.photos(),
                      "Cannot return null from a non-@Nullable component method"));
      LandmarkEditorFragment_MembersInjector.injectPhotoBlobDao(
          instance,
              Preconditions.checkNotNull(
                      boatpilotComponent.blobs(), "Cannot return null from a non-@Nullable component method"));
      LandmarkEditorFragment_MembersInjector.injectMainRouter(instance, routerProvider.get());
      LandmarkEditorFragment_MembersInjector.injectSetPresenter(
          instance, presenterProvider.get());
      return instance;
    }
  }
}
