/*
 * Dagger Factory that assembles the BoatpilotAPI. It holds providers for the OkHttpClient and the
 * error parser and resolves both when get is called. It then passes them to
 * BoatpilotApiModule.boatpilotAPI, which builds a fresh Retrofit client on each call.
 */
package me.veldabex.boatpilot.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.veldabex.boatpilot.core.helpers.retrofit.ApiErrorParser;
import me.veldabex.boatpilot.sync.retro.BoatpilotAPI;

import okhttp3.OkHttpClient;

public final class BoatpilotApiModule_BoatpilotAPIFactory implements Factory<BoatpilotAPI> {
  private final BoatpilotApiModule module;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<ApiErrorParser<?>> errorParserProvider;

  public BoatpilotApiModule_BoatpilotAPIFactory(BoatpilotApiModule module,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<ApiErrorParser<?>> errorParserProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
    this.errorParserProvider = errorParserProvider;
  }

  @Override
  public BoatpilotAPI get() {
    // Both providers are read before the module method runs, so any failure building the client or
    // the parser surfaces here, ahead of Retrofit setup.
    return proxyBoatpilotAPI(module, okHttpClientProvider.get(), errorParserProvider.get());
  }

  public static BoatpilotApiModule_BoatpilotAPIFactory create(BoatpilotApiModule module,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<ApiErrorParser<?>> errorParserProvider) {
    return new BoatpilotApiModule_BoatpilotAPIFactory(module, okHttpClientProvider, errorParserProvider);
  }

  /**
   * Proxies {@link BoatpilotApiModule# boatpilotAPI(OkHttpClient, ApiErrorParser)}.
   */
  public static BoatpilotAPI proxyBoatpilotAPI(BoatpilotApiModule instance, OkHttpClient okHttpClient,
      ApiErrorParser<?> errorParser) {
    // checkNotNull throws a NullPointerException with this message if the module returns null.
    return Preconditions.checkNotNull(
        instance.boatpilotAPI(okHttpClient, errorParser), "Cannot return null from a non-@Nullable @Provides method");
  }
}
