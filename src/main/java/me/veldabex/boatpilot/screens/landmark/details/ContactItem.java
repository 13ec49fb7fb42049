/*
 * A contact row entry holding an icon resource and text, typed as CONTACT. Lombok generates
 * getters, and its equality includes the base Item fields.
 */
package me.veldabex.boatpilot.screens.landmark.details;

import lombok.EqualsAndHashCode;
import lombok.Value;
import lombok.experimental.NonFinal;

@EqualsAndHashCode(callSuper = true)
@Value
@NonFinal
final class ContactItem extends Item {
  int iconResId;
  String text;

  ContactItem(long id, int iconResId, String text) {
    super(id, ItemType.CONTACT);
    this.iconResId = iconResId;
    this.text = text;
  }
}
