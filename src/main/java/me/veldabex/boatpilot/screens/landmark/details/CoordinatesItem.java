/*
 * A coordinates row entry holding an icon resource and text, typed as COORDINATES. Lombok
 * generates getters, and its equality includes the base Item fields.
 */
package me.veldabex.boatpilot.screens.landmark.details;

import lombok.EqualsAndHashCode;
import lombok.Value;
import lombok.experimental.NonFinal;

@EqualsAndHashCode(callSuper = true)
@Value
@NonFinal
final class CoordinatesItem extends Item {
  int iconResId;
  String text;

  public CoordinatesItem(long id, int iconResId, String text) {
    super(id, ItemType.COORDINATES);
    this.iconResId = iconResId;
    this.text = text;
  }
}
