package me.veldabex.boatpilot.screens.landmark.details;

import android.content.res.Resources;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.veldabex.boatpilot.core.domain.dao.CommentsDao;
import me.veldabex.boatpilot.core.domain.dao.CommonPropsDao;
import me.veldabex.boatpilot.core.domain.dao.PhotoBlobDao;
import me.veldabex.boatpilot.core.domain.dao.PhotoDao;

/**
 * Produces the ItemFactory for a landmark details component. get resolves all five dependency
 * providers on each call and passes them to LandmarkDetailsModule.itemFactory through
 * proxyItemFactory, which rejects a null result. Instance scoping, such as the module's
 * PerFragment annotation, comes from whatever wraps this factory, not from the factory itself.
 */
public final class LandmarkDetailsModule_ItemFactoryFactory implements Factory<ItemFactory> {
  /**
   * The configured module instance whose itemFactory method does the actual construction.
   */
  private final LandmarkDetailsModule module;

  private final Provider<Resources> resourcesProvider;

  private final Provider<PhotoDao> photoDaoProvider;

  private final Provider<PhotoBlobDao> photoBlobDaoProvider;

  private final Provider<CommonPropsDao> commonPropsDaoProvider;

  private final Provider<CommentsDao> commentsDaoProvider;

  public LandmarkDetailsModule_ItemFactoryFactory(LandmarkDetailsModule module,
      Provider<Resources> resourcesProvider, Provider<PhotoDao> photoDaoProvider,
      Provider<PhotoBlobDao> photoBlobDaoProvider, Provider<CommonPropsDao> commonPropsDaoProvider,
      Provider<CommentsDao> commentsDaoProvider) {
    this.module = module;
    this.resourcesProvider = resourcesProvider;
    this.photoDaoProvider = photoDaoProvider;
    this.photoBlobDaoProvider = photoBlobDaoProvider;
    this.commonPropsDaoProvider = commonPropsDaoProvider;
    this.commentsDaoProvider = commentsDaoProvider;
  }

  @Override
  public ItemFactory get() {
    // Every get call asks each provider again and calls the module again, so repeated calls can
    // return separate DefaultItemFactory instances.
    return proxyItemFactory(module, resourcesProvider.get(), photoDaoProvider.get(), photoBlobDaoProvider.get(), commonPropsDaoProvider.get(), commentsDaoProvider.get());
  }

  /**
   * Static entry point used when wiring the component, taking the same arguments as the
   * constructor.
   */
  public static LandmarkDetailsModule_ItemFactoryFactory create(LandmarkDetailsModule module,
      Provider<Resources> resourcesProvider, Provider<PhotoDao> photoDaoProvider,
      Provider<PhotoBlobDao> photoBlobDaoProvider, Provider<CommonPropsDao> commonPropsDaoProvider,
      Provider<CommentsDao> commentsDaoProvider) {
    return new LandmarkDetailsModule_ItemFactoryFactory(module, resourcesProvider, photoDaoProvider, photoBlobDaoProvider, commonPropsDaoProvider, commentsDaoProvider);
  }

  /**
   * Public and static so callers can build the factory from values already at hand without going
   * through providers.
   */
  public static ItemFactory proxyItemFactory(LandmarkDetailsModule instance, Resources resources,
      PhotoDao photoDao, PhotoBlobDao photoBlobDao, CommonPropsDao commonPropsDao,
      CommentsDao commentsDao) {
    // checkNotNull throws a NullPointerException with this message if the module returns null,
    // because the provides method is not marked Nullable.
    return Preconditions.checkNotNull(instance.itemFactory(resources, photoDao, photoBlobDao, commonPropsDao, commentsDao), "Cannot return null from a non-@Nullable @Provides method");
  }
}
