/*
 * Editor footer row, typed FOOTER, carrying whether the save button is enabled. Lombok equality
 * includes this flag, so toggling it makes two footers compare unequal.
 */
package me.veldabex.boatpilot.screens.landmark.editor;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
final class FooterItem extends Item {

    private final boolean isSaveButtonEnabled;

    public FooterItem(long id, boolean isSaveButtonEnabled) {
        super(id, ItemType.FOOTER);
        this.isSaveButtonEnabled = isSaveButtonEnabled;
    }
}
