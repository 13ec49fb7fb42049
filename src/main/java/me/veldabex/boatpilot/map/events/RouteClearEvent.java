/*
 * Empty marker class whose instances signal by their type alone.
 */
package me.veldabex.boatpilot.map.events;

public class RouteClearEvent {
}
