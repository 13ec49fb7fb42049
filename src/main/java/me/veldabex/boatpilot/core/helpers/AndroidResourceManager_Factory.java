/*
 * Dagger factory for AndroidResourceManager. get asks the Context provider again on every call and
 * builds a new manager each time, so this factory caches nothing. create wraps a provider in a
 * factory, and newAndroidResourceManager builds a manager directly from a given Context.
 */
package me.veldabex.boatpilot.core.helpers;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AndroidResourceManager_Factory implements Factory<AndroidResourceManager> {
  private final Provider<Context> contextProvider;

  public AndroidResourceManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AndroidResourceManager get() {
    return new AndroidResourceManager(contextProvider.get());
  }

  public static AndroidResourceManager_Factory create(Provider<Context> contextProvider) {
    return new AndroidResourceManager_Factory(contextProvider);
  }

  public static AndroidResourceManager newAndroidResourceManager(Context context) {
    return new AndroidResourceManager(context);
  }
}
