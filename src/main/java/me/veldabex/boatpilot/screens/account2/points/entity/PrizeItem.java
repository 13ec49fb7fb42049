/*
 * A PRIZE list item holding a prize's display texts and image reference as strings. prizeId is
 * kept apart from the Item id, so the two may differ. The price is already a string, so any
 * formatting happens before construction, and equality covers all five fields along with the id
 * and type.
 */
package me.veldabex.boatpilot.screens.account2.points.entity;

import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode(callSuper = true)
public final class PrizeItem extends Item {
    private final String prizeId;
    private final String title;
    private final String price;
    private final String description;
    private final String image;

    public PrizeItem(String id, String prizeId, String title, String price, String description, String image) {
        super(id, ItemType.PRIZE);
        this.prizeId = prizeId;
        this.title = title;
        this.price = price;
        this.description = description;
        this.image = image;
    }
}
