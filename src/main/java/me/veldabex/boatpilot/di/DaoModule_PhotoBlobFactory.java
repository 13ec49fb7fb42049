/*
 * Dagger factory for PhotoBlobDao, named after the module method photoBlob; it passes the
 * MediaDbHelper from its provider to that method.
 */
package me.veldabex.boatpilot.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.veldabex.boatpilot.core.domain.MediaDbHelper;
import me.veldabex.boatpilot.core.domain.dao.PhotoBlobDao;

public final class DaoModule_PhotoBlobFactory implements Factory<PhotoBlobDao> {
  private final DaoModule module;

  private final Provider<MediaDbHelper> helperProvider;

  public DaoModule_PhotoBlobFactory(DaoModule module, Provider<MediaDbHelper> helperProvider) {
    this.module = module;
    this.helperProvider = helperProvider;
  }

  @Override
  public PhotoBlobDao get() {
    // Unlike PhotoDao, this DAO depends on MediaDbHelper rather than LandmarksDBHelper, so it
    // resolves the media helper here, once per call.
    return proxyPhotoBlob(module, helperProvider.get());
  }

  public static DaoModule_PhotoBlobFactory create(DaoModule module,
      Provider<MediaDbHelper> helperProvider) {
    return new DaoModule_PhotoBlobFactory(module, helperProvider);
  }

  public static PhotoBlobDao proxyPhotoBlob(DaoModule instance, MediaDbHelper helper) {
    // A null result becomes a NullPointerException with this message.
    return Preconditions.checkNotNull(instance.photoBlob(helper), "Cannot return null from a non-@Nullable @Provides method");
  }
}
