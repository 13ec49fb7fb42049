/*
 * Section header row carrying a title; Lombok equality also includes the inherited id and type.
 */
package me.veldabex.boatpilot.screens.landmark.details;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
final class HeaderItem extends Item {
  private String title;

  public HeaderItem(long id, String title) {
    super(id, ItemType.HEADER);
    this.title = title;
  }
}
