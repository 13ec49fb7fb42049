/*
 * One row per landmark in trigger_offers, since landmarkId is the primary key; each row holds the
 * offer's outcome and an indexed time.
 */
package me.veldabex.boatpilot.core.domain.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "trigger_offers")
public class TriggerOffer {
  @DatabaseField(canBeNull = false, columnName = "landmark_id", id = true, index = true, unique = true)
  public String landmarkId;

  @DatabaseField(columnName = "offer_result")
  public boolean offerResult;

  @DatabaseField(index = true)
  public long time;
}
