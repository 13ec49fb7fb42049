/*
 * Empty marker class with no fields, so only its type carries meaning.
 */
package me.veldabex.boatpilot.map.events;

public class RouteDeleteEvent {
}
