/*
 * A USER_POINTS list item whose only content is a title string prepared by the caller; equality
 * compares it together with the id and type.
 */
package me.veldabex.boatpilot.screens.account2.points.entity;

import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode(callSuper = true)
public final class UserPointsItem extends Item {
    private final String title;

    public UserPointsItem(String id, String title) {
        super(id, ItemType.USER_POINTS);
        this.title = title;
    }
}
