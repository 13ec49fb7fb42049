/*
 * A TRANSACTIONS_BLOCK list item that groups nested items under one row; the list is kept by
 * reference and compared element by element for equality.
 */
package me.veldabex.boatpilot.screens.account2.points.entity;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode(callSuper = true)
public final class TransactionsBlockItem extends Item {
    private final List<Item> items;

    public TransactionsBlockItem(String id, List<Item> items) {
        super(id, ItemType.TRANSACTIONS_BLOCK);
        this.items = items;
    }
}
