/*
 * Dagger Factory for the ApiErrorParser binding. get calls BoatpilotApiModule.apiErrorParser each
 * time, which builds a new BoatpilotApiErrorParser, and checkNotNull turns a null result into a
 * NullPointerException. Single-instance reuse under @Singleton is applied outside this class.
 */
package me.veldabex.boatpilot.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import me.veldabex.boatpilot.core.helpers.retrofit.ApiErrorParser;

public final class BoatpilotApiModule_ApiErrorParserFactory implements Factory<ApiErrorParser<?>> {
  private final BoatpilotApiModule module;

  public BoatpilotApiModule_ApiErrorParserFactory(BoatpilotApiModule module) {
    this.module = module;
  }

  @Override
  public ApiErrorParser<?> get() {
    return proxyApiErrorParser(module);
  }

  public static BoatpilotApiModule_ApiErrorParserFactory create(BoatpilotApiModule module) {
    return new BoatpilotApiModule_ApiErrorParserFactory(module);
  }

  /**
   * Proxies {@link BoatpilotApiModule# apiErrorParser()}.
   */
  public static ApiErrorParser<?> proxyApiErrorParser(BoatpilotApiModule instance) {
    return Preconditions.checkNotNull(
        instance.apiErrorParser(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
