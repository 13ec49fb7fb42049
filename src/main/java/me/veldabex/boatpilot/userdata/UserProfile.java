/*
 * Immutable value that JSON profile data is read into: Gson maps each snake_case key to its field
 * through the SerializedName annotations, and Lombok generates the getters, equals, hashCode,
 * toString and a constructor taking every field in declaration order.
 */
package me.veldabex.boatpilot.userdata;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Data;
import me.veldabex.boatpilot.core.domain.entity.AccountType;
import me.veldabex.boatpilot.core.domain.entity.Gender;

/**
 * The user's profile as the server sends it (rest/user_profile/me/), cached as profile.json.
 */
@Data
@AllArgsConstructor
public class UserProfile {
    @SerializedName(value = "id")
    private final String id;
    @SerializedName(value = "balance")
    private final String balance;
    @SerializedName(value = "username")
    private final String username;
    @SerializedName(value = "email")
    private final String email;
    @SerializedName(value = "photo")
    private final String photo;
    @SerializedName(value = "country")
    private final String country;
    @SerializedName(value = "phone")
    private final String phone;
    /**
     * Kept as the raw string from the JSON; no date parsing happens here.
     */
    @SerializedName(value = "birth_date")
    private final String birthDate;
    @SerializedName(value = "account_type")
    private final AccountType accountType;
    @SerializedName(value = "gender")
    private final Gender gender;
    @SerializedName(value = "filled_by")
    private final int filledBy;

    /**
     * The gender's constant name, as Gender.valueOf reads it back; null when unset.
     */
    public String getGenderName() {
        // A gender absent from the data leaves the field null, hence the check before calling
        // name().
        return gender == null ? null : gender.name();
    }
}
