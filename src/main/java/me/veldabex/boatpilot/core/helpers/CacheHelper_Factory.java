/*
 * Dagger factory for CacheHelper. It has no dependencies, so create always returns one shared
 * factory. get and newCacheHelper each build a new CacheHelper on every call, so this factory
 * caches nothing.
 */
package me.veldabex.boatpilot.core.helpers;

import dagger.internal.Factory;

public final class CacheHelper_Factory implements Factory<CacheHelper> {
  private static final CacheHelper_Factory INSTANCE = new CacheHelper_Factory();

  @Override
  public CacheHelper get() {
    return new CacheHelper();
  }

  public static CacheHelper_Factory create() {
    return INSTANCE;
  }

  public static CacheHelper newCacheHelper() {
    return new CacheHelper();
  }
}
