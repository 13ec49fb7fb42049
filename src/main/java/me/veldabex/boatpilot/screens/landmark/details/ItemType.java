/*
 * Row kinds. The ordinal serves as the RecyclerView view type, and fromInt maps it back.
 */
package me.veldabex.boatpilot.screens.landmark.details;

enum ItemType {
  PHOTO,
  DESCRIPTION,
  COORDINATES,
  CONTACT,
  WEBSITE,
  SERVICES,
  COMMENT,
  HEADER;

  public int toInt() { return ordinal(); }
  public static ItemType fromInt(int value) { return ItemType.values()[value]; }
}
