/*
 * A FAQ_ENTRY item with a title, a description and a flag saying whether it is shown expanded. All
 * fields are final, so a change of expansion needs a new item, and equality tells the new item
 * apart from the old one.
 */
package me.veldabex.boatpilot.screens.account2.pointsfaq;

import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode(callSuper = true)
final class FaqEntryItem extends Item {
    private final String title;
    private final String description;
    private final boolean expanded;

    public FaqEntryItem(final String id, final String title, final String description, final boolean expanded) {
        super(id, ItemType.FAQ_ENTRY);
        this.title = title;
        this.description = description;
        this.expanded = expanded;
    }
}
