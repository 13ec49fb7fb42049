/*
 * Persists one recorded position, latitude and longitude, as a row of the location_tracks table.
 */
package me.veldabex.boatpilot.core.domain.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "location_tracks")
public class LocationTrack {

    @DatabaseField(canBeNull = false)
    public Double lat;

    @DatabaseField(canBeNull = false)
    public Double lon;

    /**
     * The timestamp is the row key, so each instant holds at most one position.
     */
    @DatabaseField(id = true, unique = true)
    public long time;
}
