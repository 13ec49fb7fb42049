/*
 * Describes one keeper alarm setting for a sensor pgn and device ip: thresholds, per-parameter
 * enabled flags and, for anchor drift, a stored anchor position. create() and adjustType() set the
 * layout type and defaults from the pgn. The needAlert overloads test live readings against these
 * values. The object is stored as Gson JSON in preferences, and the version field decides whether
 * stored thresholds survive.
 */
package me.veldabex.boatpilot.common_service.keeper.shared;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

import lombok.EqualsAndHashCode;
import lombok.ToString;
import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.core.helpers.GeoUtils;

import org.oscim.core.GeoPoint;

@EqualsAndHashCode
@ToString
public class KeeperSetting2 {
    /**
     * A stored setting whose "v" differs from this is reset to defaults by adjustType.
     */
    public static final int S_VERSION = 2;

    /**
     * Each type names the list-item layout used to edit the setting.
     */
    public enum Type {
        BASIC(R.layout.item_keeper_setting_basic),
        MINMAX(R.layout.item_keeper_setting_minmax),
        ANCHOR(R.layout.item_keeper_setting_anchor);

        public final int resId;

        Type(int resId) {
            this.resId = resId;
        }
    }

    @SerializedName("v")
    public int version = 0;

    @SerializedName("type")
    public Type type = Type.BASIC;

    @SerializedName("demo_restrict")
    public boolean demoRestrict = false;

    @SerializedName("pgn")
    public int pgn;
    @SerializedName("src")
    public int src;
    @SerializedName("ip")
    public String ip;
    @SerializedName("title")
    public String title;
    @SerializedName("is_active")
    public boolean isActive;

    /**
     * min, max, parameter, parameterEnabled and shouldBeLowerToAlert are parallel arrays of this
     * length, all allocated by initParamCount.
     */
    @SerializedName("parameter_count")
    public int parameterCount;
    @SerializedName("min")
    public float[] min;
    @SerializedName("max")
    public float[] max;
    @SerializedName("parameter")
    public float[] parameter;
    @SerializedName("parameter_enabled")
    public boolean[] parameterEnabled;
    @SerializedName("should_be_lower_to_alert")
    boolean[] shouldBeLowerToAlert;


    /**
     * Only the anchor type uses this; adjustType clears it for pgn 1001.
     */
    @SerializedName("anchor")
    public GeoPoint anchorLocation = null;

    @SerializedName("anchor_ts")
    public long anchorTs;

    /**
     * Holds the last distance computed by the position overload of needAlert. Being transient, it
     * is left out of JSON and out of Lombok equals and hashCode.
     */
    transient public double distance = 0;

    public void initParamCount(int paramsCount) {
        parameterCount = paramsCount;
        min = new float[paramsCount];
        max = new float[paramsCount];
        parameter = new float[paramsCount];
        parameterEnabled = new boolean[paramsCount];
        shouldBeLowerToAlert = new boolean[paramsCount];
    }

    public boolean isActive() {
        return isActive;
    }

    /**
     * Returns true only on a real change, so callers can skip saving. num must be below
     * parameterCount.
     */
    public boolean updateParameter(int num, float value) {
        if (parameter[num] != value) {
            parameter[num] = value;
            return true;
        }
        return false;
    }

    public boolean updateParameterEnabled(int num, boolean enabled) {
        if (parameterEnabled[num] != enabled) {
            parameterEnabled[num] = enabled;
            return true;
        }
        return false;
    }

    public void setAnchorLocation(double latitude, double longitude) {
        anchorLocation = new GeoPoint(latitude, longitude);
        anchorTs = System.currentTimeMillis();
    }

    /**
     * Used for on/off sensors, gated by parameter 0.
     */
    public boolean needAlert(boolean value) {
        return isActive() && parameterEnabled[0] && value;
    }

    /**
     * Alerts on a strict crossing of the threshold. Example: depth 128267 gets shouldBeLower true
     * and threshold 10, so 8 alerts and 10 or 12 do not. Wind 130306 gets shouldBeLower false, so
     * 12 alerts.
     */
    public boolean needAlert(int num, float value) {
        return isActive() && parameterEnabled[num] &&
                ((shouldBeLowerToAlert[num] && value < parameter[num]) ||
                        (!shouldBeLowerToAlert[num] && value > parameter[num]));

    }

    public boolean needAlert(double latitude, double longitude) {
        if (!isActive()) return false;
        if (!parameterEnabled[0]) return false;
        if (anchorLocation == null) return false;
        // A position of exactly 0,0 is treated as no fix and never alerts.
        if (latitude == 0 && longitude == 0) return false;

        GeoPoint boat = new GeoPoint(latitude, longitude);
        distance = GeoUtils.distanceTo(boat, anchorLocation);
        return distance > parameter[0];
    }


    /**
     * Sets the type to MINMAX each time; callers that need another type must override it
     * afterwards.
     */
    private void initMinMax(int num, boolean shouldBeLower, float min, float max, float value) {
        type = Type.MINMAX;
        shouldBeLowerToAlert[num] = shouldBeLower;
        this.min[num] = min;
        this.max[num] = max;
        this.parameter[num] = value;
    }

    /**
     * Runs when the stored version differs, including 0 for new objects or JSON without "v". It
     * discards all stored parameters and builds a single parameter with enabled false. Pgns not in
     * the switch, such as 127502 or 127600, stay BASIC with threshold 0.
     */
    public void adjustType() {
        if (version != KeeperSetting2.S_VERSION) {
            version = KeeperSetting2.S_VERSION;
            type = Type.BASIC;
            initParamCount(1);

            switch (pgn) {
                case 127508:
                    initMinMax(0,
                            /*shouldBeLower=*/true,
                            /*minValue=*/0, /*maxValue=*/40,
                            /*defValue=*/10.0f);
                    break;
                case 127501:
                    initMinMax(0,
                            /*shouldBeLower=*/false,
                            /*minValue=*/0, /*maxValue=*/60,
                            /*defValue=*/10.0f);
                    break;
                case 128267:
                    initMinMax(0,
                            /*shouldBeLower=*/true,
                            /*minValue=*/2, /*maxValue=*/20,
                            /*defValue=*/10.0f);
                    break;
                case 130306:
                    initMinMax(0,
                            /*shouldBeLower=*/false,
                            /*minValue=*/1, /*maxValue=*/50,
                            /*defValue=*/10.0f);
                    break;
                case 127488:
                    initMinMax(0,
                            /*shouldBeLower=*/false,
                            /*minValue=*/0, /*maxValue=*/10000,
                            /*defValue=*/6000.0f);
                    break;
                case 1001: // anchor drift
                    initMinMax(0,
                            /*shouldBeLower=*/false,
                            /*minValue=*/5, /*maxValue=*/50,
                            /*defValue=*/10.0f);
                    // Overrides the MINMAX type that initMinMax just set.
                    type = Type.ANCHOR;
                    anchorLocation = null;
                    break;
            }
        }
    }

    /**
     * A new object has version 0, so adjustType always initializes the defaults here.
     */
    public static KeeperSetting2 create(int pgn) {
        KeeperSetting2 setting = new KeeperSetting2();
        setting.pgn = pgn;
        setting.adjustType();
        return setting;
    }

    /**
     * Compares only count, thresholds, enabled flags, min and max; type, direction and anchor data
     * are ignored. A null argument gives false.
     */
    public boolean isParamsEquals(KeeperSetting2 other) {
        if (other == null || other.parameterCount != parameterCount) return false;
        for (int i = 0; i < parameterCount; i++) {
            if (parameter[i] != other.parameter[i] ||
                    parameterEnabled[i] != other.parameterEnabled[i] ||
                    min[i] != other.min[i] || max[i] != other.max[i]) {
                return false;
            }
        }
        return true;
    }
}
