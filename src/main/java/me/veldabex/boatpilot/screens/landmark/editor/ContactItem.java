/*
 * Editor row for one contact field, typed CONTACT: its icon resource, current text, and the hint
 * shown when the field is empty. Lombok adds getters and an equality that includes Item's fields.
 */
package me.veldabex.boatpilot.screens.landmark.editor;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
final class ContactItem extends Item {

    private final int iconResId;
    private final String text;
    private final String hint;

    public ContactItem(long id, int iconResId, String text, String hint) {
        super(id, ItemType.CONTACT);
        this.iconResId = iconResId;
        this.text = text;
        this.hint = hint;
    }
}
