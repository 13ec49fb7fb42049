/*
 * Dagger Factory for the Activity binding. Each get calls ActivityModule.activity again, and a
 * null result fails with a NullPointerException. create and the static proxy let callers build the
 * factory or make the call without an instance.
 */
package me.veldabex.boatpilot.di;

import android.app.Activity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ActivityModule_ActivityFactory implements Factory<Activity> {
  private final ActivityModule module;

  public ActivityModule_ActivityFactory(ActivityModule module) {
    this.module = module;
  }

  @Override
  public Activity get() {
    return proxyActivity(module);
  }

  public static ActivityModule_ActivityFactory create(ActivityModule module) {
    return new ActivityModule_ActivityFactory(module);
  }

  /**
   * Proxies {@link ActivityModule# activity()}.
   */
  public static Activity proxyActivity(ActivityModule instance) {
    return Preconditions.checkNotNull(
        instance.activity(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
