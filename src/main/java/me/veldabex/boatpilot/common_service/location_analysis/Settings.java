package me.veldabex.boatpilot.common_service.location_analysis;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Calendar;

/**
 * Tuning values for location analysis. The field names in the SerializedName annotations are the
 * JSON keys, and fields missing from the JSON keep these defaults.
 */
public class Settings {

    /**
     * Interval between location track points, in seconds.
     */
    @SerializedName("tracking_interval_s")
    public long trackingIntervalSec = 10;

    /**
     * Time interval for triggering landmark pass event. If user remains passed same landmark during
     * this time interval, only one landmark pass event will occurs.
     */
    @SerializedName("trigger_interval_m")
    public long triggerIntervalMin = 2;

    /**
     * Time out after positive trigger offer to repeat this offer. User will be offered to enter
     * port after this count of days.
     */
    @SerializedName("offer_positive_timeout_days")
    public long offerPositiveTimeoutDays = 30;

    /**
     * Time out after negative trigger offer to repeat this offer. User will be offered to enter
     * port after this count of days.
     */
    @SerializedName("offer_negative_timeout_days")
    public long offerNegativeTimeoutDays = 14;

    /**
     * Sets of landmarks to search for stay at the landmark event.
     */
    @SerializedName("landmark_stay_types")
    public String[] landmarkStayTypes = new String[] {
            "HRBFAC",
            "HRBFAC_COMMERCE"
    };

    /**
     * Maximal distance from the landmark to determine that boat is "at landmark"
     */
    @SerializedName("landmark_stay_distance_nm")
    public double landmarkStayDistanceNm = 0.3;

    /**
     * Minimal time interval to "stay at landmark" time window to consider user is stay at the
     * landmark, which was initial for track
     */
    @SerializedName("landmark_stay_time_m")
    public long landmarkStayTimeMin = 2;

    /**
     * Sets of landmarks to search for approach to the landmark event.
     */
    @SerializedName("landmark_approach_types")
    public String[] landmarkApproachTypes = new String[] {
            "HRBFAC", "HRBFAC_COMMERCE",
            "_LIGHT", "_LIGHT_GREEN", "_LIGHT_RED",
            "LIGHTS"
    };

    /**
     * Maximal distance from the landmark to consider that boat approaches this landmark
     */
    @SerializedName("landmark_approach_max_distance_nm")
    public double landmarkApproachMaxDistanceNm = 50.0;

    /**
     * Maximal length of time gaps, which is acceptable between track points to consider user
     * continues approach to the landmark.
     */
    @SerializedName("landmark_approach_duration_m")
    public long landmarkApproachDurationM = 2;

    /**
     * Acceptable measure for (distanceNow - distancePrevious) to consider that boat continues
     * approach to the landmark.
     */
    @SerializedName("landmark_approach_jitter_m")
    public long landmarkApproachJitterM = 50;

    /**
     * Maximal deviation from mass center for the points of track to consider that boat approaches
     * the landmark
     */
    @SerializedName("landmark_approach_max_deviation_g")
    public int landmarkApproachMaxDeviationG = 5;



    /**
     * Sets of landmarks to search for passing landmark when boat going from one landmark to another.
     */
    @SerializedName("landmark_pass_types")
    public String[] landmarkPassTypes = new String[] {
            "_LIGHT", "_LIGHT_GREEN",
            "_LIGHT_RED", "LIGHTS"
    };

    /**
     * Maximal distance from landmark route to this landmark to consider user has been passed near
     * this landmark
     */
    @SerializedName("landmark_pass_distance_nm")
    public double landmarkPassDistanceNm = 1.0;



    /**
     * Sets of landmarks to search for excluding during stay at landmark search.
     */
    @SerializedName("stay_exclude_types")
    public String[] stayExcludeTypes = new String[] {
            "_LIGHT", "_LIGHT_GREEN",
            "_LIGHT_RED", "LIGHTS"
    };

    /**
     * Margin to extend time window of stay landmark event to perform search of excluding landmarks.
     */
    @SerializedName("stay_exclude_margin_m")
    public long stayExcludeMarginM = 60;

    /**
     * Time of day to detect "stay at port" event. Time window starts.
     */
    @SerializedName("stay_exclude_from_hhmm")
    public String stayExcludeFromHHMM = "0600";

    /**
     * Time of day to detect "stay at port" event. Time window ends.
     */
    @SerializedName("stay_exclude_to_hhmm")
    public String stayExcludeToHHMM = "2000";


    /**
     * Shared instance holding the defaults. Callers that modify it change it for every user.
     */
    public static final Settings NONE = new Settings();

    /**
     * Logs the default settings as JSON, which shows the expected key layout.
     */
    public static final void test() {
        Settings settings = new Settings();
        String json = new Gson().toJson(settings);
        Log.d("app", "Settings JSON = " + json);
    }


    /**
     * Returns true is track time is into "stay at port" time window
     * @param time Track time
     */
    public boolean isStayExclude(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Seconds since local midnight, e.g. 14:30:15 gives 14*3600 + 30*60 + 15 = 52215.
        int now = (calendar.get(Calendar.HOUR_OF_DAY) * 3600) + (calendar.get(Calendar.MINUTE) * 60) + calendar.get(Calendar.SECOND);

        int from = convertHHMMToSec(stayExcludeFromHHMM);
        int to = convertHHMMToSec(stayExcludeToHHMM);

        // An unparsable bound disables the window. The test is inclusive and only works when from
        // is not after to, so a window crossing midnight never matches.
        return from >= 0 && to >= 0 && now >= from && now <= to;
    }

    /**
     * Reads the first four characters as HHMM, e.g. "0600" gives 21600 and "2000" gives 72000. A
     * short, null or non-numeric string gives -1. Values such as "2599" are not range-checked.
     */
    private int convertHHMMToSec(String hhmm) {
        try {
            int hours = Integer.parseInt(hhmm.substring(0, 2));
            int minutes = Integer.parseInt(hhmm.substring(2, 4));
            return (hours * 3600) + (minutes * 60);
        } catch (Exception e) {
            return -1;
        }
    }

}
