/*
 * Gender options with string resource ids for display and Gson names for the wire; items fixes a
 * list order, and position maps a value to its index in it.
 */
package me.veldabex.boatpilot.core.domain.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;

import me.veldabex.boatpilot.R;

public enum Gender {
    @SerializedName("not_specified")
    NOT_SPECIFIED(R.string.not_specified),
    @SerializedName("male")
    MALE(R.string.gender_male),
    @SerializedName("female")
    FEMALE(R.string.gender_female);

    public final int resId;

    Gender(int resId) {
        this.resId = resId;
    }

    @Override
    public String toString() {
        // Lowercased constant name, which equals the serialized name for each constant;
        // NOT_SPECIFIED gives "not_specified".
        return name().toLowerCase();
    }

    final static public ArrayList<Gender> items = new ArrayList<>(Arrays.asList(Gender.NOT_SPECIFIED, Gender.MALE, Gender.FEMALE));

    /**
     * null, or any value not in items, gives defaultPosition; FEMALE gives 2.
     */
    public static int position(Gender gender, int defaultPosition) {
        return items.contains(gender) ? items.indexOf(gender) : defaultPosition;
    }
}
