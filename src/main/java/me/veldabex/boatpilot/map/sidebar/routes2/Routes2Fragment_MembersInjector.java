/*
 * Sets the three @Inject fields of Routes2Fragment from Dagger providers. injectMembers asks each
 * provider for a value, in the order bus, route manager, effects, and writes it straight into the
 * fragment's field. The static inject methods let a single field be set on its own, and create is
 * a factory equivalent to the constructor.
 */
package me.veldabex.boatpilot.map.sidebar.routes2;

import com.squareup.otto.Bus;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.veldabex.boatpilot.effects.Effects;
import me.veldabex.boatpilot.map.routes.RouteManager2;

public final class Routes2Fragment_MembersInjector implements MembersInjector<Routes2Fragment> {
  private final Provider<Bus> eventManagerProvider;

  private final Provider<RouteManager2> routeManagerProvider;

  private final Provider<Effects> effectsProvider;

  public Routes2Fragment_MembersInjector(Provider<Bus> eventManagerProvider,
      Provider<RouteManager2> routeManagerProvider, Provider<Effects> effectsProvider) {
    this.eventManagerProvider = eventManagerProvider;
    this.routeManagerProvider = routeManagerProvider;
    this.effectsProvider = effectsProvider;
  }

  public static MembersInjector<Routes2Fragment> create(Provider<Bus> eventManagerProvider,
      Provider<RouteManager2> routeManagerProvider, Provider<Effects> effectsProvider) {
    return new Routes2Fragment_MembersInjector(eventManagerProvider, routeManagerProvider, effectsProvider);
  }

  /**
   * Calls get() on every provider each time it runs. Whether the fragment receives a shared
   * instance depends on how each provider is scoped.
   */
  @Override
  public void injectMembers(Routes2Fragment instance) {
    injectEventManager(instance, eventManagerProvider.get());
    injectRouteManager(instance, routeManagerProvider.get());
    injectEffects(instance, effectsProvider.get());
  }

  public static void injectEventManager(Routes2Fragment instance, Bus eventManager) {
    instance.eventManager = eventManager;
  }

  public static void injectRouteManager(Routes2Fragment instance, RouteManager2 routeManager) {
    instance.routeManager = routeManager;
  }

  public static void injectEffects(Routes2Fragment instance, Effects effects) {
    instance.effects = effects;
  }
}
