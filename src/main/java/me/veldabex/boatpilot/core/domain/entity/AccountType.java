/*
 * Role constants for an account, each carrying a string resource id for its display label; Gson
 * reads and writes them by their @SerializedName values.
 */
package me.veldabex.boatpilot.core.domain.entity;

import com.google.gson.annotations.SerializedName;

import me.veldabex.boatpilot.R;

public enum AccountType {
    @SerializedName("")
    NONE(R.string.account_type_none),
    @SerializedName("admin")
    ADMIN(R.string.account_type_admin),
    @SerializedName("private")
    PRIVATE(R.string.account_type_private),
    @SerializedName("charter")
    CHARTER(R.string.account_type_charter),
    @SerializedName("contentmaker")
    CONTENTMAKER(R.string.account_type_contentmaker),
    @SerializedName("moderator")
    MODERATOR(R.string.account_type_moderator);

    private final int resId;

    public int getResId() {
        return resId;
    }

    AccountType(int resId) {
        this.resId = resId;
    }

    @Override
    public String toString() {
        // Gives the lowercased constant name, so CONTENTMAKER gives "contentmaker", which matches
        // its serialized name.
        return name().toLowerCase();
    }
}
