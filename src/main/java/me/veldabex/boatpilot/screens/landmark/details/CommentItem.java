/*
 * A comment list entry with author name, date and text, typed as COMMENT. Lombok generates
 * accessors, and its equality includes the base Item fields.
 */
package me.veldabex.boatpilot.screens.landmark.details;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Data
final class CommentItem extends Item {

  private String text;
  private String name;
  private String date;

  public CommentItem(long id, String name, String date, String text) {
    super(id, ItemType.COMMENT);
    this.name = name;
    this.date = date;
    this.text = text;
  }
}
