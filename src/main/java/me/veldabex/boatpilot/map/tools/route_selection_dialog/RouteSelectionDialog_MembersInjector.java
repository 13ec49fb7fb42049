/*
 * Fills the three @Inject fields of RouteSelectionDialog from one Provider each, following
 * Dagger's MembersInjector contract. injectMembers pulls a fresh value from every provider and
 * assigns it straight into the field. This needs those fields to be non-private and in this
 * package. The static inject methods let each field be set on its own.
 */
package me.veldabex.boatpilot.map.tools.route_selection_dialog;

import com.squareup.otto.Bus;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.veldabex.boatpilot.effects.Effects;
import me.veldabex.boatpilot.map.routes.RouteManager2;

public final class RouteSelectionDialog_MembersInjector implements MembersInjector<RouteSelectionDialog> {
  private final Provider<Bus> eventManagerProvider;

  private final Provider<RouteManager2> routeManagerProvider;

  private final Provider<Effects> effectsProvider;

  public RouteSelectionDialog_MembersInjector(Provider<Bus> eventManagerProvider,
      Provider<RouteManager2> routeManagerProvider, Provider<Effects> effectsProvider) {
    this.eventManagerProvider = eventManagerProvider;
    this.routeManagerProvider = routeManagerProvider;
    this.effectsProvider = effectsProvider;
  }

  public static MembersInjector<RouteSelectionDialog> create(Provider<Bus> eventManagerProvider,
      Provider<RouteManager2> routeManagerProvider, Provider<Effects> effectsProvider) {
    return new RouteSelectionDialog_MembersInjector(eventManagerProvider, routeManagerProvider, effectsProvider);
  }

  /**
   * Calls get() on each provider once per injection, in field order: event bus, route manager,
   * then effects.
   */
  @Override
  public void injectMembers(RouteSelectionDialog instance) {
    injectEventManager(instance, eventManagerProvider.get());
    injectRouteManager(instance, routeManagerProvider.get());
    injectEffects(instance, effectsProvider.get());
  }

  public static void injectEventManager(RouteSelectionDialog instance, Bus eventManager) {
    instance.eventManager = eventManager;
  }

  public static void injectRouteManager(RouteSelectionDialog instance, RouteManager2 routeManager) {
    instance.routeManager = routeManager;
  }

  public static void injectEffects(RouteSelectionDialog instance, Effects effects) {
    instance.effects = effects;
  }
}
