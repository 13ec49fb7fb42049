/*
 * The base of all points list items: an id and a view type, with the constructor, getters,
 * equality and toString supplied by Lombok.
 */
package me.veldabex.boatpilot.screens.account2.points.entity;

import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor
@Data
public abstract class Item {
    private final String id;
    private final ItemType itemType;
}
