/*
 * Maps one row of the ORMLite table saves: a saved track's length, speeds, title, start, end and
 * creation times, and its coordinate bounds, which getBoundingBox turns into a map BoundingBox.
 */
package me.veldabex.boatpilot.core.domain.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.oscim.core.BoundingBox;

@DatabaseTable(tableName = "saves")
public class TrackSaveEntity {
  @DatabaseField(generatedId = true)
  public long id;

  @DatabaseField(columnName = "track_length")
  public float length;
  @DatabaseField(columnName = "max_speed")
  public float maxSpeed;
  @DatabaseField(columnName = "avg_speed")
  public float avgSpeed;
  @DatabaseField(columnName = "min_lat")
  public Double minLat;
  @DatabaseField(columnName = "max_lat")
  public Double maxLat;
  @DatabaseField(columnName = "min_lon")
  public Double minLon;
  @DatabaseField(columnName = "max_lon")
  public Double maxLon;

  @DatabaseField(columnName = "title")
  public String title;

  @DatabaseField(columnName = "time_start")
  public long timeStart;
  @DatabaseField(columnName = "time_end")
  public long timeEnd;
  @DatabaseField(columnName = "time_created", index = true)
  public long timeCreated;

  /**
   * Passes the bounds in min-lat, min-lon, max-lat, max-lon order, which differs from the field
   * order; the four Double fields are unboxed here, so each must be non-null.
   */
  public BoundingBox getBoundingBox() {
    return new BoundingBox(minLat, minLon, maxLat, maxLon);
  }
}
