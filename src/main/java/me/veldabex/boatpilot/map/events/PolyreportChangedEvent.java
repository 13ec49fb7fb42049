/*
 * Field-less marker type whose instances carry no data, only their type.
 */
package me.veldabex.boatpilot.map.events;

public class PolyreportChangedEvent {
}
