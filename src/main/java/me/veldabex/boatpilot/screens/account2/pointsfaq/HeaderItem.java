/*
 * Header row that carries a display title. Equality covers id and type from Item plus the title,
 * and a null id is rejected.
 */
package me.veldabex.boatpilot.screens.account2.pointsfaq;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;

@Getter
@EqualsAndHashCode(callSuper = true)
final class HeaderItem extends Item {
    private final String title;

    public HeaderItem(@NonNull final String id, final String title) {
        super(id, ItemType.HEADER);
        this.title = title;
    }
}
