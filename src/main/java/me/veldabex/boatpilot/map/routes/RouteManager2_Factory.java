/*
 * Builds RouteManager2 instances for dependency injection. get() constructs one with the empty
 * constructor, then fills its dao and eventManager fields from the providers through the members
 * injector's static setters.
 */
package me.veldabex.boatpilot.map.routes;

import com.squareup.otto.Bus;

import dagger.internal.Factory;

import javax.inject.Provider;

import me.veldabex.boatpilot.core.domain.dao.RouteDao;

public final class RouteManager2_Factory implements Factory<RouteManager2> {
  private final Provider<RouteDao> daoProvider;

  private final Provider<Bus> eventManagerProvider;

  public RouteManager2_Factory(
      Provider<RouteDao> daoProvider, Provider<Bus> eventManagerProvider) {
    this.daoProvider = daoProvider;
    this.eventManagerProvider = eventManagerProvider;
  }

  @Override
  public RouteManager2 get() {
    // Each get() call builds a fresh instance and queries both providers.
    RouteManager2 instance = new RouteManager2();
    RouteManager2_MembersInjector.injectDao(instance, daoProvider.get());
    RouteManager2_MembersInjector.injectEventManager(instance, eventManagerProvider.get());
    return instance;
  }

  public static RouteManager2_Factory create(
      Provider<RouteDao> daoProvider, Provider<Bus> eventManagerProvider) {
    return new RouteManager2_Factory(daoProvider, eventManagerProvider);
  }

  /**
   * Returns an instance whose dao and eventManager are still null, so it must be injected before
   * use.
   */
  public static RouteManager2 newRouteManager2() {
    return new RouteManager2();
  }
}
