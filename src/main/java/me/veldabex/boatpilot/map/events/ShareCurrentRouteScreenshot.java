/*
 * Empty class with no fields, whose instances carry meaning through their type only.
 */
package me.veldabex.boatpilot.map.events;

public class ShareCurrentRouteScreenshot {
}
