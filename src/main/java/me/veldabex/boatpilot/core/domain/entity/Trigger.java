/*
 * Maps one row of the ORMLite table triggers: an event at a landmark, with its start time,
 * position, landmark id and type, and a trigger kind.
 */
package me.veldabex.boatpilot.core.domain.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "triggers")
public class Trigger {
  @DatabaseField(generatedId = true)
  public long id;

  @DatabaseField(canBeNull = false)
  public long start;

  @DatabaseField(canBeNull = false)
  public Double lat;
  @DatabaseField(canBeNull = false)
  public Double lon;

  @DatabaseField(columnName = "landmark_id", index = true, canBeNull = false)
  public String landmarkId;
  @DatabaseField(columnName = "landmark_type", canBeNull = false)
  public String landmarkType;
  /**
   * Holds one of the TYPE_ codes below, 1 to 4, stored as a plain indexed int.
   */
  @DatabaseField(columnName = "trigger_type", index = true, canBeNull = false)
  public int triggerType;

  public static final int TYPE_STAY = 1;
  public static final int TYPE_PASS = 2;
  public static final int TYPE_APPROACH = 3;
  public static final int TYPE_CLICK = 4;
}
