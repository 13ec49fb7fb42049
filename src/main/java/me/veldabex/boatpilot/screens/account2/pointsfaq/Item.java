/*
 * Base for list rows: an id plus the type that selects the row's view.
 */
package me.veldabex.boatpilot.screens.account2.pointsfaq;

import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor
@Data
abstract class Item {
    private final String id;
    private final ItemType type;
}
