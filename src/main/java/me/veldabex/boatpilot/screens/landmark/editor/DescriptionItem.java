/*
 * Editor row holding the landmark's free-text description, typed DESCRIPTION. Lombok adds the
 * getter and an equality that includes Item's fields.
 */
package me.veldabex.boatpilot.screens.landmark.editor;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
final class DescriptionItem extends Item {

    private final String text;

    public DescriptionItem(long id, String text) {
        super(id, ItemType.DESCRIPTION);
        this.text = text;
    }
}
