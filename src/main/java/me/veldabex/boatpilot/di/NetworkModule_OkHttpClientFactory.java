/*
 * Supplies the OkHttpClient by calling NetworkModule.okHttpClient through the static
 * proxyOkHttpClient, which throws with a fixed message if the module returns null. This class
 * keeps no instance, so each get() builds a new client.
 */
package me.veldabex.boatpilot.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public final class NetworkModule_OkHttpClientFactory implements Factory<OkHttpClient> {
  private final NetworkModule module;

  public NetworkModule_OkHttpClientFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public OkHttpClient get() {
    return proxyOkHttpClient(module);
  }

  public static NetworkModule_OkHttpClientFactory create(NetworkModule module) {
    return new NetworkModule_OkHttpClientFactory(module);
  }

  public static OkHttpClient proxyOkHttpClient(NetworkModule instance) {
    return Preconditions.checkNotNull(instance.okHttpClient(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
