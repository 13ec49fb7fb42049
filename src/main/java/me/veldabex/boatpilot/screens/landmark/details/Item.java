/*
 * Base row: the id identifies it to the adapter, and the type picks its view.
 */
package me.veldabex.boatpilot.screens.landmark.details;

import lombok.Data;

@Data
abstract class Item {
  private final long id;
  private final ItemType itemType;
}
