/*
 * A POINT_AND_FAQ list item that groups other items into one row; the list is stored as given, and
 * equality compares its elements too.
 */
package me.veldabex.boatpilot.screens.account2.points.entity;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode(callSuper = true)
public final class PointsAndFaqItem extends Item {
    private final List<Item> items;

    public PointsAndFaqItem(String id, List<Item> items) {
        super(id, ItemType.POINT_AND_FAQ);
        this.items = items;
    }
}
