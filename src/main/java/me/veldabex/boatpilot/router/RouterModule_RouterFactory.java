/*
 * Builds a MainRouter by taking the activity and bus from their providers and calling the module's
 * router method. Each get call asks the module again; proxyRouter rejects a null result.
 */
package me.veldabex.boatpilot.router;

import androidx.fragment.app.FragmentActivity;

import com.squareup.otto.Bus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RouterModule_RouterFactory implements Factory<MainRouter> {
  private final RouterModule module;

  private final Provider<FragmentActivity> activityProvider;

  private final Provider<Bus> busProvider;

  public RouterModule_RouterFactory(RouterModule module,
      Provider<FragmentActivity> activityProvider, Provider<Bus> busProvider) {
    this.module = module;
    this.activityProvider = activityProvider;
    this.busProvider = busProvider;
  }

  @Override
  public MainRouter get() {
    // The providers are read on every call, not when the factory is created.
    return proxyRouter(module, activityProvider.get(), busProvider.get());
  }

  public static RouterModule_RouterFactory create(RouterModule module,
      Provider<FragmentActivity> activityProvider, Provider<Bus> busProvider) {
    return new RouterModule_RouterFactory(module, activityProvider, busProvider);
  }

  public static MainRouter proxyRouter(RouterModule instance, FragmentActivity activity, Bus bus) {
    // A null from the module throws with this message instead of reaching callers.
    return Preconditions.checkNotNull(instance.router(activity, bus), "Cannot return null from a non-@Nullable @Provides method");
  }
}
