/*
 * A list item that carries only an id and the FAQ_BUTTON type, and two of them are equal when
 * their ids match.
 */
package me.veldabex.boatpilot.screens.account2.points.entity;

import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
public final class FaqButtonItem extends Item {

    public FaqButtonItem(String id) {
        super(id, ItemType.FAQ_BUTTON);
    }
}
