/*
 * Records one position sample for the positionInfo table. Each sample holds a location before
 * snapping, the location after snapping, a distance value, an optional payload and a creation
 * timestamp. Instances are built from two GeoPoints and read back through getters that rebuild
 * GeoPoints from the stored coordinates.
 */
package me.veldabex.boatpilot.core.domain.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

import me.veldabex.boatpilot.core.domain.dao.PositionInfoDao;

import org.oscim.core.GeoPoint;

@DatabaseTable(daoClass = PositionInfoDao.class, tableName = "positionInfo")
public class PositionInfo {

    /**
     * Set when the object is created and stored as epoch milliseconds.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.DATE_LONG)
    private Date timestamp = new Date();

    @DatabaseField(canBeNull = false)
    private Double lat = 0D;

    @DatabaseField(canBeNull = false)
    private Double lon = 0D;

    @DatabaseField(canBeNull = false)
    private Double milesWalked = 0D;

    @DatabaseField(canBeNull = false)
    private Double lon2;

    @DatabaseField(canBeNull = false)
    private Double lat2;

    @DatabaseField(canBeNull = true)
    private String payload;

    /**
     * The no-argument constructor lets ORMLite create instances when it loads rows. It leaves lat2
     * and lon2 null.
     */
    public PositionInfo() {
        super();
    }

    public PositionInfo(GeoPoint myLocationPre, GeoPoint myLocationPostSnap, Double distance) {
        this(myLocationPre, myLocationPostSnap, distance, null);
    }

    /**
     * The first point fills lat and lon, and the second fills lat2 and lon2. Both points must be
     * non-null.
     */
    public PositionInfo(GeoPoint myLocationPre, GeoPoint myLocationPostSnap, Double distance, String payload) {
        this.lon = myLocationPre.getLongitude();
        this.lat = myLocationPre.getLatitude();

        this.lon2 = myLocationPostSnap.getLongitude();
        this.lat2 = myLocationPostSnap.getLatitude();

        this.milesWalked = distance;
        this.payload = payload;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public String getPayload() {
        return payload;
    }

    public GeoPoint getPosition() {
        // Argument order follows the GeoPoint(lat, lon) constructor; lat is passed first to keep
        // the axes of the stored position.
        return new GeoPoint(lat, lon);
    }

    /**
     * Returns the post-snap point in the same (lat, lon) order as getPosition.
     */
    public GeoPoint getPosition2() {
        return new GeoPoint(lat2, lon2);
    }

    public Double getMilesWalked() {
        return milesWalked;
    }

}
