/*
 * Gson maps the JSON values accrual and write-off onto these constants.
 */
package me.veldabex.boatpilot.core.domain.entity;

import com.google.gson.annotations.SerializedName;

public enum TransactionType {
    @SerializedName("accrual")
    ACCRUAL,
    @SerializedName("write-off")
    WRITEOFF
}
