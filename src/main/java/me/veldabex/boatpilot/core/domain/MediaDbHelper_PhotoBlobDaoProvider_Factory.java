/*
 * Dagger factory that creates a new PhotoBlobDaoProvider on every get(). It passes the
 * MediaDbHelper provider itself, not a resolved helper, so the helper is looked up only when the
 * DAO is requested. create() builds the factory, and newPhotoBlobDaoProvider constructs the
 * provider directly.
 */
package me.veldabex.boatpilot.core.domain;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MediaDbHelper_PhotoBlobDaoProvider_Factory implements Factory<MediaDbHelper.PhotoBlobDaoProvider> {
  private final Provider<MediaDbHelper> providerProvider;

  public MediaDbHelper_PhotoBlobDaoProvider_Factory(Provider<MediaDbHelper> providerProvider) {
    this.providerProvider = providerProvider;
  }

  @Override
  public MediaDbHelper.PhotoBlobDaoProvider get() {
    return new MediaDbHelper.PhotoBlobDaoProvider(providerProvider);
  }

  public static MediaDbHelper_PhotoBlobDaoProvider_Factory create(
      Provider<MediaDbHelper> providerProvider) {
    return new MediaDbHelper_PhotoBlobDaoProvider_Factory(providerProvider);
  }

  public static MediaDbHelper.PhotoBlobDaoProvider newPhotoBlobDaoProvider(
      Provider<MediaDbHelper> provider) {
    return new MediaDbHelper.PhotoBlobDaoProvider(provider);
  }
}
