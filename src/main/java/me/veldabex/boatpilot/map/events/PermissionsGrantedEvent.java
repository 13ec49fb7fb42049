/*
 * Immutable Lombok holder for a request code and an array of permission strings.
 */
package me.veldabex.boatpilot.map.events;

import lombok.Data;

@Data
public final class PermissionsGrantedEvent {
    private final int requestCode;
    private final String[] permissions;
}
