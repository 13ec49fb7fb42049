/*
 * Lists route modes that are handed to the view through HUD3.setRouteMode.
 */
package me.veldabex.boatpilot.hud2;

public enum RouteMode {
    NONE,

    SHOW,

    EDIT,

    POLY

}
