/*
 * The photo section row, carrying the landmark id whose photos it lists.
 */
package me.veldabex.boatpilot.screens.landmark.editor;

public class InplaceGalleryItem extends Item {
    public final String landmarkId;
    public InplaceGalleryItem(String landmarkId) {
        super(0, ItemType.PHOTO);
        this.landmarkId = landmarkId;
    }
}
