/*
 * Immutable holder carrying a single RouteMode in a public final field.
 */
package me.veldabex.boatpilot.map.events;

import me.veldabex.boatpilot.hud2.RouteMode;

public class ChangeRouteModeEvent {
  public final RouteMode routeMode;

  public ChangeRouteModeEvent(RouteMode routeMode) {
    this.routeMode = routeMode;
  }
}
