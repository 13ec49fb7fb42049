/*
 * Supplies the module's activity as an Activity. get() delegates to the static proxyActivity,
 * which calls MainActivityModule.activity and throws if it returns null. create wraps a module in
 * a new factory.
 */
package me.veldabex.boatpilot.di;

import android.app.Activity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MainActivityModule_ActivityFactory implements Factory<Activity> {
  private final MainActivityModule module;

  public MainActivityModule_ActivityFactory(MainActivityModule module) {
    this.module = module;
  }

  @Override
  public Activity get() {
    return proxyActivity(module);
  }

  public static MainActivityModule_ActivityFactory create(MainActivityModule module) {
    return new MainActivityModule_ActivityFactory(module);
  }

  public static Activity proxyActivity(MainActivityModule instance) {
    return Preconditions.checkNotNull(instance.activity(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
