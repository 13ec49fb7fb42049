/*
 * Row in bounding_box holding the minimum and maximum latitude and longitude as ints in snake_case
 * columns, with an id the database generates; toString lists every field.
 */
package me.veldabex.boatpilot.core.domain.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "bounding_box")
public class BoundingBoxEntity {

    /**
     * The database assigns this on insert, and ORMLite writes the new value back into this field.
     */
    @DatabaseField(generatedId = true)
    public long id;

    @DatabaseField(columnName = "min_latitude")
    public int minLat;
    @DatabaseField(columnName = "max_latitude")
    public int maxLat;
    @DatabaseField(columnName = "min_longitude")
    public int minLon;
    @DatabaseField(columnName = "max_longitude")
    public int maxLon;

    @Override
    public String toString() {
        return "BoundingBoxEntity(id=" + id + ", maxLat=" + maxLat + ", maxLon=" + maxLon + ", minLat=" + minLat
                + ", minLon=" + minLon + ")";
    }

}
