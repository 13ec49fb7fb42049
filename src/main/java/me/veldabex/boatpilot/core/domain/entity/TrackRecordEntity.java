/*
 * Stores one timestamped track sample per row in the tracks table. Each sample has a Type, an
 * integer position, a source number and a value held as a string. Typed getters parse that string
 * and return null, 0 or false when it does not parse. Alert and sensor rows pack two parts into
 * the value as "first:second", written by putAlert and putSensorInfo and split back by the
 * matching getters.
 */
package me.veldabex.boatpilot.core.domain.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.SimpleDateFormat;
import java.util.Date;

import me.veldabex.boatpilot.common_service.keeper.shared.AlertType;

import org.oscim.core.GeoPoint;

@DatabaseTable(tableName = TrackRecordEntity.TABLE)
public class TrackRecordEntity {
    public static final String TABLE = "tracks";

    public static enum Type {
        LOCATION,
        SPEED,
        SOW,
        BEARING,
        WIND_ANGLE,
        WIND_SPEED,
        DEPTH,
        BOATGOD_GAP,
        RPM,
        TANK,
        BATTERY,
        LEAK,
        COG,
        SOG,
        ALERT_ON,
        ALERT_OFF,
        SENSOR_ON,
        SENSOR_OFF,
        TEMPERATURE,
        FLOOD,
        DOOR
    }

    @DatabaseField(generatedId = true)
    public long id;

    @DatabaseField(columnName = "lat", index = true)
    public int lat;

    @DatabaseField(columnName = "lon", index = true)
    public int lon;

    @DatabaseField(columnName = "src", index = true)
    public int src;

    @DatabaseField(columnName = "ts", index = true)
    public long ts;

    @DatabaseField(columnName = "dayhour", index = true)
    public String dayHour;

    /**
     * Stored as the enum's ordinal, so reordering or inserting constants changes how stored rows
     * are read.
     */
    @DatabaseField(columnName = "ti_type", dataType = DataType.ENUM_INTEGER, index = true)
    public Type type;

    @DatabaseField(columnName = "ti_value")
    public String value;


    /**
     * The int fields go to GeoPoint's integer constructor. It returns null for any type other than
     * LOCATION.
     */
    public GeoPoint getLocation() {
        if (type == Type.LOCATION) {
            return new GeoPoint(this.lat, this.lon);
        }

        return null;
    }


    public Float getFloatValue() {
        try {
            return Float.parseFloat(this.value);
        } catch (Exception e) {
        }

        return null;
    }


    public long getLongValue() {
        try {
            return Long.parseLong(this.value);
        } catch (Exception e) {
        }

        return 0L;
    }


    /**
     * Boolean.parseBoolean is true only for "true" in any case, and gives false for null or any
     * other text.
     */
    public boolean getBooleanValue() {
        try {
            return Boolean.parseBoolean(this.value);
        } catch (Exception e) {
        }

        return false;
    }


    /**
     * For LOCATION rows, builds "lat,lon" from the stored position instead of returning value.
     */
    public String stringValue() {
        if (type == Type.LOCATION) {
            final GeoPoint geo = getLocation();
            return geo.getLatitude() + "," + geo.getLongitude();
        }

        return value;
    }


    /**
     * For example, putAlert(null, "x") stores ":x". getAlertType then returns null because the
     * colon is at index 0.
     */
    public void putAlert(AlertType type, String message) {
        this.value = (type == null ? "" : type.name()) + ":" + message;
    }

    /**
     * Reads the text before the first colon as an AlertType name. An unknown name throws inside
     * valueOf and ends in null.
     */
    public AlertType getAlertType() {
        try {
            if (this.type != Type.ALERT_ON && this.type != Type.ALERT_OFF) {
                return null;
            }

            final int pos = value.indexOf(":");
            if (pos <= 0 || pos >= value.length()) {
                return null;
            }

            return AlertType.valueOf(value.substring(0, pos));
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Returns everything after the first colon, so a message that contains colons is kept whole.
     */
    public String getAlertMessage() {
        try {
            if (this.type != Type.ALERT_ON && this.type != Type.ALERT_OFF) {
                return null;
            }

            final int pos = value.indexOf(":");
            if (pos <= 0 || pos >= value.length()) {
                return null;
            }

            return value.substring(pos + 1);
        } catch (Exception e) {
        }

        return null;
    }


    /**
     * For example, putSensorInfo(130306, "host") stores "130306:host".
     */
    public void putSensorInfo(int pgn, String ip) {
        this.value = String.valueOf(pgn) + ":" + ip;
    }

    public int getSensorPgn() {
        try {
            if (this.type != Type.SENSOR_ON && this.type != Type.SENSOR_OFF) {
                return 0;
            }

            // Returns 0 when the row is not a sensor row or the first part is not an integer.
            return Integer.parseInt((this.value.split(":"))[0]);
        } catch (Exception e) {
        }

        return 0;
    }

    public String getSensorIp() {
        try {
            if (this.type != Type.SENSOR_ON && this.type != Type.SENSOR_OFF) {
                return null;
            }

            // Returns only the text between the first and second colons, or null when there is no
            // second part.
            return (this.value.split(":"))[1];
        } catch (Exception e) {
        }

        return null;
    }


    public String toString() {
        final SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:Ss");
        return "TrackRecordEntity { ts = " + df.format(new Date(ts)) + ", dayHour = " + dayHour + ", type = " + type + ", value = " + value + " }";
    }
}
