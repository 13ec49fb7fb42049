/*
 * Field-less marker type whose instances carry no data beyond their type.
 */
package me.veldabex.boatpilot.map.events;

public class LandmarkSyncedEvent {
}
