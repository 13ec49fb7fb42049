/*
 * Description row holding the text; Lombok equality also compares the inherited id and type.
 */
package me.veldabex.boatpilot.screens.landmark.details;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
final class DescriptionItem extends Item {
  final private String text;

  public DescriptionItem(long id, String text) {
    super(id, ItemType.DESCRIPTION);
    this.text = text;
  }
}
