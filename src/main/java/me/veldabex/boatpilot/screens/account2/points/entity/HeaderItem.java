/*
 * A HEADER list item with one title; headers are the rows that PointsSpanSizeLookup stretches
 * across the whole grid width.
 */
package me.veldabex.boatpilot.screens.account2.points.entity;

import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode(callSuper = true)
public final class HeaderItem extends Item {
    private final String title;

    public HeaderItem(String id, String title) {
        super(id, ItemType.HEADER);
        this.title = title;
    }
}
