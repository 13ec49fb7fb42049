/*
 * Mutable Lombok data holder pairing a landmark id with a fromCamera flag.
 */
package me.veldabex.boatpilot.map.events;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class AttachPhotoEvent {
    private String landmark_id;
    private boolean fromCamera;
}
