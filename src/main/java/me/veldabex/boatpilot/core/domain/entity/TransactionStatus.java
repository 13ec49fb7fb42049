/*
 * Gson maps the JSON values Pending, Confirmed and Declined onto these constants.
 */
package me.veldabex.boatpilot.core.domain.entity;

import com.google.gson.annotations.SerializedName;

public enum TransactionStatus {
    @SerializedName("Pending")
    PENDING,
    @SerializedName("Confirmed")
    CONFIRMED,
    @SerializedName("Declined")
    DECLINED
}
