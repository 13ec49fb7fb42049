/*
 * User profile that is both read by Gson, with snake-case keys for several fields, and stored by
 * ORMLite in UserProfiles through UserProfileDao. Lombok makes it an immutable value with getters
 * and field-based equality, and toBuilder yields a changed copy in place of setters. The forced
 * private no-arg constructor leaves fields null, zero or false, and builds NO_USER_PROFILE.
 */
package me.veldabex.boatpilot.core.domain.entity;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NoArgsConstructor;
import lombok.Value;
import me.veldabex.boatpilot.core.domain.dao.UserProfileDao;

@Value
@Builder(toBuilder = true, builderClassName = "Builder")
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PRIVATE, force = true)
@DatabaseTable(daoClass = UserProfileDao.class, tableName = "UserProfiles")
public class UserProfile {
    public static final UserProfile NO_USER_PROFILE = new UserProfile();

    public static final int FILLED_BY_MAX_VALUE = 100;
    /**
     * Column name of facebookId, kept as a constant so queries can name the column.
     */
    public static final String FIELD_FACEBOOK_USER_ID = "facebookId";

    @DatabaseField(id = true, canBeNull = false, unique = true)
    String id;

    @SerializedName("facebook_user_id")
    @DatabaseField(columnName = FIELD_FACEBOOK_USER_ID, canBeNull = false)
    String facebookId;

    @DatabaseField
    String balance;
    @DatabaseField
    String username;
    @DatabaseField
    String email;
    @DatabaseField
    String country;
    @DatabaseField
    String phone;
    @SerializedName("birth_date")
    @DatabaseField
    String birthDate;
    @SerializedName("account_type")
    @DatabaseField
    AccountType accountType;
    @DatabaseField
    Gender gender;

    @SerializedName("filled_by")
    @DatabaseField
    int filledBy;
    @DatabaseField
    boolean isSynced;
    @DatabaseField
    long lastSyncTime;
}
