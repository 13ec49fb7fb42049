/*
 * Turns a Landmark into detail rows and fixes their IDs. Contact rows use IDs from 1000 up. The
 * comments header takes Long.MIN_VALUE, and per-comment IDs build on the offset one above it.
 */
package me.veldabex.boatpilot.screens.landmark.details;

import java.util.List;

import me.veldabex.boatpilot.core.domain.entity.Landmark;

@SuppressWarnings("WeakerAccess")
interface ItemFactory {
  long ID_PHOTO = 0L;
  long ID_DESCRIPTION = 1L;
  long ID_SERVICES = 2L;
  long ID_SERVICES_HEADER = 3L;
  long CONTACTS_ID_OFFSET = 1000L;
  long ID_COORDINATES = CONTACTS_ID_OFFSET + 0;
  long ID_ADDRESS = CONTACTS_ID_OFFSET + 1;
  long ID_PHONE = CONTACTS_ID_OFFSET + 2;
  long ID_EMAIL = CONTACTS_ID_OFFSET + 3;
  long ID_WEBSITE = CONTACTS_ID_OFFSET + 4;
  long ID_RADIO = CONTACTS_ID_OFFSET + 5;
  // -- comments
  long ID_COMMENTS_HEADER = Long.MIN_VALUE;
  long COMMENTS_ID_OFFSET = ID_COMMENTS_HEADER + 1;

  List<Item> createItems(Landmark landmark);
}
