/*
 * Empty marker class that holds no state and declares no members.
 */
package me.veldabex.boatpilot.map.events;

public class UpdateMapEvent {
}
