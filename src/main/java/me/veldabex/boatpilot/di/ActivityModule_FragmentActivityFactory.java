/*
 * Dagger Factory for the FragmentActivity binding, mirroring the Activity factory. get delegates
 * to ActivityModule.fragmentActivity on every call with no caching here. A null result makes
 * checkNotNull throw a NullPointerException carrying the given message.
 */
package me.veldabex.boatpilot.di;

import androidx.fragment.app.FragmentActivity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ActivityModule_FragmentActivityFactory implements Factory<FragmentActivity> {
  private final ActivityModule module;

  public ActivityModule_FragmentActivityFactory(ActivityModule module) {
    this.module = module;
  }

  @Override
  public FragmentActivity get() {
    return proxyFragmentActivity(module);
  }

  public static ActivityModule_FragmentActivityFactory create(ActivityModule module) {
    return new ActivityModule_FragmentActivityFactory(module);
  }

  /**
   * Proxies {@link ActivityModule# fragmentActivity()}.
   */
  public static FragmentActivity proxyFragmentActivity(ActivityModule instance) {
    return Preconditions.checkNotNull(
        instance.fragmentActivity(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
