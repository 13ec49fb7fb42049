/*
 * Generic key/value property row in common_props, scoped by a primary and a secondary id, with
 * every value kept as text. The as* accessors parse that text on each call and fall back to the
 * caller's default when parsing fails, so a missing or malformed value never throws.
 */
package me.veldabex.boatpilot.core.domain.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import me.veldabex.boatpilot.core.domain.dao.CommonPropsDao;

@DatabaseTable(daoClass = CommonPropsDao.class, tableName = "common_props")
public class CommonProp {

    /**
     * Sentinel with every field null; with a null value, asBoolean and the numeric
     * getters give their default.
     */
    public final static CommonProp NONE = new CommonProp(null, null, null, null);

    /**
     * The database generates this on insert, so a prop built with a constructor gets its id only
     * when saved.
     */
    @DatabaseField(canBeNull = false, generatedId = true, index = true)
    private long id;
    @DatabaseField(columnName = "primary_id", index = true)
    private String primaryId;
    @DatabaseField(columnName = "secondary_id", index = true)
    private String secondaryId;
    @DatabaseField(columnName = "key", index = true)
    private String key;
    @DatabaseField(columnName = "value")
    private String value;

    /**
     * ORMLite needs this to create instances before it fills in the columns.
     */
    public CommonProp() {
    }

    public CommonProp(String primaryId, String secondaryId, String key, String value) {
        this.primaryId = primaryId;
        this.secondaryId = secondaryId;
        this.key = key;
        this.value = value;
    }

    @SuppressWarnings("unused")
    public void setValue(String value) {
        this.value = value;
    }


    /**
     * Boolean.parseBoolean never throws: null gives the default, and any text other than
     * "true" (case-insensitive) gives false.
     */
    public boolean asBoolean(boolean defaultValue) {
        try {
            if (value != null) return Boolean.parseBoolean(value);
        } catch (Exception ignore) {
        }
        return defaultValue;
    }

    @SuppressWarnings("unused")
    public int asInt(int defaultValue) {
        try {
            // Any failure returns the default: null, "12.5" and "3000000000" (above
            // Integer.MAX_VALUE) all give defaultValue.
            return Integer.parseInt(value);
        } catch (Exception ignore) {
        }
        return defaultValue;
    }

    @SuppressWarnings("unused")
    public long asLong(long defaultValue) {
        try {
            // Same rule as asInt over the long range; "3000000000" parses here, while "1e3" falls
            // back to the default.
            return Long.parseLong(value);
        } catch (Exception ignore) {
        }
        return defaultValue;
    }

    @SuppressWarnings("unused")
    public float asFloat(float defaultValue) {
        try {
            // Float.parseFloat(null) throws NullPointerException, not NumberFormatException, and
            // the broad catch turns that into the default as well; "1e3" parses to 1000.0.
            return Float.parseFloat(value);
        } catch (Exception ignore) {
        }
        return defaultValue;
    }

    @SuppressWarnings("unused")
    public double asDouble(double defaultValue) {
        try {
            // Same rules as asFloat, parsed at double precision.
            return Double.parseDouble(value);
        } catch (Exception ignore) {
        }
        return defaultValue;
    }

}
