/*
 * Dagger factory for MediaDbHelper that takes a Context and a Configuration from its providers and
 * lets DaoModule.mediaDbHelper build the helper over the configured media database file.
 */
package me.veldabex.boatpilot.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.veldabex.boatpilot.Configuration;
import me.veldabex.boatpilot.core.domain.MediaDbHelper;

public final class DaoModule_MediaDbHelperFactory implements Factory<MediaDbHelper> {
  private final DaoModule module;

  private final Provider<Context> contextProvider;

  private final Provider<Configuration> configurationProvider;

  public DaoModule_MediaDbHelperFactory(DaoModule module, Provider<Context> contextProvider,
      Provider<Configuration> configurationProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.configurationProvider = configurationProvider;
  }

  @Override
  public MediaDbHelper get() {
    // Each call reads both providers and builds anew; PhotoBlobDao, the one DAO drawn from this
    // helper, sees a single instance only through the singleton scope.
    return proxyMediaDbHelper(module, contextProvider.get(), configurationProvider.get());
  }

  public static DaoModule_MediaDbHelperFactory create(DaoModule module,
      Provider<Context> contextProvider, Provider<Configuration> configurationProvider) {
    return new DaoModule_MediaDbHelperFactory(module, contextProvider, configurationProvider);
  }

  public static MediaDbHelper proxyMediaDbHelper(DaoModule instance, Context context,
      Configuration configuration) {
    // Rejects a null helper with a NullPointerException carrying this message.
    return Preconditions.checkNotNull(instance.mediaDbHelper(context, configuration), "Cannot return null from a non-@Nullable @Provides method");
  }
}
