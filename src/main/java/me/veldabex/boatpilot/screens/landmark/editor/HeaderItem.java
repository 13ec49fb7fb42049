/*
 * A section title row with type HEADER; equality covers the id and type from Item plus the title.
 */
package me.veldabex.boatpilot.screens.landmark.editor;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
final class HeaderItem extends Item {
    private String title;

    public HeaderItem(long id, String title) {
        super(id, ItemType.HEADER);
        this.title = title;
    }
}
