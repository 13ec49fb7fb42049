/*
 * Immutable value for the editor's main block: id and MAIN_BLOCK type go to Item, plus title,
 * coordinates text and lock flag; Lombok adds getters and equality including superclass fields.
 */
package me.veldabex.boatpilot.screens.landmark.editor;

import lombok.EqualsAndHashCode;
import lombok.Value;

@Value
@EqualsAndHashCode(callSuper = true)
final class MainBlockItem extends Item {

    String title;

    String coordinates;

    boolean coordinatesLocked;

    public MainBlockItem(
            long id,
            String title,
            String coordinates,
            boolean coordinatesLocked
    ) {
        super(id, ItemType.MAIN_BLOCK);
        this.title = title;
        this.coordinates = coordinates;
        this.coordinatesLocked = coordinatesLocked;
    }
}
