/*
 * Value for a website row on the details screen, typed WEBSITE: an icon resource plus display
 * text. Lombok adds getters and an equality that also compares Item's fields.
 */
package me.veldabex.boatpilot.screens.landmark.details;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Data
final class WebSiteItem extends Item {

    private final int iconResId;
    private final String text;

    WebSiteItem(long id, int iconResId, String text) {
        super(id, ItemType.WEBSITE);
        this.iconResId = iconResId;
        this.text = text;

    }
}
