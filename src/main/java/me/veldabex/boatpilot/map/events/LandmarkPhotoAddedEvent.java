/*
 * Immutable holder exposing one Photo through a public final field set at construction.
 */
package me.veldabex.boatpilot.map.events;

import me.veldabex.boatpilot.core.domain.entity.Photo;

public class LandmarkPhotoAddedEvent {
    public final Photo photo;

    public LandmarkPhotoAddedEvent(Photo photo) {
        this.photo = photo;
    }
}
