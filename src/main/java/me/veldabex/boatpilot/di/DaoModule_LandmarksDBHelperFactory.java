/*
 * Dagger factory for LandmarksDBHelper: get() fetches a Context and a Configuration from two
 * providers and passes both to DaoModule.landmarksDBHelper, which builds the helper over the
 * configured landmarks database file.
 */
package me.veldabex.boatpilot.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.veldabex.boatpilot.Configuration;
import me.veldabex.boatpilot.core.domain.LandmarksDBHelper;

public final class DaoModule_LandmarksDBHelperFactory implements Factory<LandmarksDBHelper> {
  private final DaoModule module;

  private final Provider<Context> contextProvider;

  private final Provider<Configuration> configurationProvider;

  public DaoModule_LandmarksDBHelperFactory(DaoModule module, Provider<Context> contextProvider,
      Provider<Configuration> configurationProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.configurationProvider = configurationProvider;
  }

  @Override
  public LandmarksDBHelper get() {
    // Both providers are queried on each call, context first; a new helper is built every time
    // unless the @Singleton scope around this factory caches it.
    return proxyLandmarksDBHelper(module, contextProvider.get(), configurationProvider.get());
  }

  public static DaoModule_LandmarksDBHelperFactory create(DaoModule module,
      Provider<Context> contextProvider, Provider<Configuration> configurationProvider) {
    return new DaoModule_LandmarksDBHelperFactory(module, contextProvider, configurationProvider);
  }

  public static LandmarksDBHelper proxyLandmarksDBHelper(DaoModule instance, Context context,
      Configuration configuration) {
    // A null helper would be handed on to LandmarkDao, CommentsDao, PhotoDao and CommonPropsDao,
    // so it is rejected here with a NullPointerException.
    return Preconditions.checkNotNull(instance.landmarksDBHelper(context, configuration), "Cannot return null from a non-@Nullable @Provides method");
  }
}
