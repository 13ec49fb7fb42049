/*
 * User comment attached to a landmark, stored in Comments, exchanged with Gson under the
 * @SerializedName names and synced through SyncableEntity. A comment can carry a position: lat and
 * lon are either both set from a GeoPoint or both null, and getGeoPoint turns them back into a
 * point or null. Both constructors stamp the current time as the creation date, which is stored as
 * a number.
 */
package me.veldabex.boatpilot.core.domain.entity;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

import me.veldabex.boatpilot.core.domain.dao.CommentsDao;

import org.oscim.core.GeoPoint;

@DatabaseTable(daoClass = CommentsDao.class, tableName = "Comments")
public class Comment extends SyncableEntity {
  /**
   * Boxed Double, so a comment without a position stores null rather than 0.
   */
  @DatabaseField(canBeNull = true)
  public Double lat;
  @DatabaseField(canBeNull = true)
  public Double lon;
  @SerializedName("text")
  @DatabaseField(canBeNull = false)
  public String text;
  /**
   * DATE_LONG stores the date as epoch milliseconds in a numeric column.
   */
  @DatabaseField(canBeNull = false, dataType = DataType.DATE_LONG)
  public Date created;
  @SerializedName("username")
  @DatabaseField(canBeNull = true)
  private String user_name;
  @SerializedName("landmark")
  @DatabaseField(canBeNull = false, index = true)
  private String landmark_id;

  @SerializedName("profile")
  @DatabaseField(canBeNull = true)
  private String profile_id;

  @DatabaseField(columnName = "region_id", canBeNull = true)
  private String regionId;

  /**
   * No-argument form used when an instance is created empty and filled later; created starts at
   * the current time.
   */
  public Comment() {
    super();
    created = new Date();
  }

  /**
   * l must be non-null because its id is read; a null location leaves both coordinates null.
   */
  public Comment(GeoPoint location, String comment, Landmark l, String username, String regionId) {
    this.text = comment;
    this.landmark_id = l.getId();
    this.user_name = username;
    if (location != null) {
      this.lat = location.getLatitude();
      this.lon = location.getLongitude();
    } else {
      this.lat = null;
      this.lon = null;
    }
    created = new Date();
    this.regionId = regionId;
  }

  /**
   * Editing the text clears the synced flag so the change counts as not yet synced; the other
   * setters here leave the flag as it is.
   */
  public void setText(String comment) {
    this.text = comment;
    this.setSynced(false);
  }

  public String getText() {
    return this.text;
  }

  public Date getCreated() {
    return this.created;
  }

  public GeoPoint getGeoPoint() {
    // If either coordinate is missing the result is null, so callers must handle a comment without
    // a position.
    if (lon == null || lat == null) {
      return null;
    } else {
      return new GeoPoint(lat, lon);
    }
  }

  public String getUser_name() {
    return user_name;
  }

  public void setUser_name(String user_name) {
    this.user_name = user_name;
  }

  public void setLandmarkId(String landmark_id) {
    this.landmark_id = landmark_id;
  }

  public String getProfile_id() {
    return profile_id;
  }

  public void setProfile_id(String profile_id) {
    this.profile_id = profile_id;
  }

  public String getRegionId() { return regionId; }

  public void setRegionId(String regionId) { this.regionId = regionId; }

}
