/*
 * Base row model: Lombok generates getters, equality and the (id, itemType) constructor.
 */
package me.veldabex.boatpilot.screens.landmark.editor;

import lombok.Data;

@Data
abstract class Item {
    private final long id;
    private final ItemType itemType;
}
