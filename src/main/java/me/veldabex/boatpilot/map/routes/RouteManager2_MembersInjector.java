/*
 * Fills a RouteManager2's injected fields after construction. injectMembers pulls a RouteDao and a
 * Bus from the providers and assigns them through the static setters, which the factory also calls
 * directly.
 */
package me.veldabex.boatpilot.map.routes;

import com.squareup.otto.Bus;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.veldabex.boatpilot.core.domain.dao.RouteDao;

public final class RouteManager2_MembersInjector implements MembersInjector<RouteManager2> {
  private final Provider<RouteDao> daoProvider;

  private final Provider<Bus> eventManagerProvider;

  public RouteManager2_MembersInjector(
      Provider<RouteDao> daoProvider, Provider<Bus> eventManagerProvider) {
    this.daoProvider = daoProvider;
    this.eventManagerProvider = eventManagerProvider;
  }

  public static MembersInjector<RouteManager2> create(
      Provider<RouteDao> daoProvider, Provider<Bus> eventManagerProvider) {
    return new RouteManager2_MembersInjector(daoProvider, eventManagerProvider);
  }

  @Override
  public void injectMembers(RouteManager2 instance) {
    injectDao(instance, daoProvider.get());
    injectEventManager(instance, eventManagerProvider.get());
  }

  /**
   * Writes the package-private fields directly, so dao and eventManager must stay non-private and
   * this class must stay in RouteManager2's package.
   */
  public static void injectDao(RouteManager2 instance, RouteDao dao) {
    instance.dao = dao;
  }

  public static void injectEventManager(RouteManager2 instance, Bus eventManager) {
    instance.eventManager = eventManager;
  }
}
