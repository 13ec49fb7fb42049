/*
 * Immutable latitude and longitude pair, whose constructor and getters Lombok generates.
 */
package me.veldabex.boatpilot.map.events;

import lombok.Data;

@Data
public final class CenterToPointEvent {
    private final double lat;
    private final double lng;
}
