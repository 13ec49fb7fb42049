/*
 * Supplies the module's activity typed as FragmentActivity. get() goes through
 * proxyFragmentActivity, which calls MainActivityModule.fragmentActivity and throws with a fixed
 * message on null.
 */
package me.veldabex.boatpilot.di;

import androidx.fragment.app.FragmentActivity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MainActivityModule_FragmentActivityFactory implements Factory<FragmentActivity> {
  private final MainActivityModule module;

  public MainActivityModule_FragmentActivityFactory(MainActivityModule module) {
    this.module = module;
  }

  @Override
  public FragmentActivity get() {
    // This returns the same MapActivity object as the Activity factory, because both module
    // methods return one field.
    return proxyFragmentActivity(module);
  }

  public static MainActivityModule_FragmentActivityFactory create(MainActivityModule module) {
    return new MainActivityModule_FragmentActivityFactory(module);
  }

  public static FragmentActivity proxyFragmentActivity(MainActivityModule instance) {
    return Preconditions.checkNotNull(instance.fragmentActivity(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
