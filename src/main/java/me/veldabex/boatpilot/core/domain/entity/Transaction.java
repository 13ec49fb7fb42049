/*
 * Immutable transaction record read by Gson, with created_at and updated_at taken from snake-case
 * JSON keys; the amount is kept as a string.
 */
package me.veldabex.boatpilot.core.domain.entity;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@EqualsAndHashCode
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PRIVATE, force = true)
public final class Transaction {
    /**
     * Sentinel built by the forced private constructor, so every field is null; Lombok equality
     * compares fields, so any all-null transaction equals it.
     */
    public final static Transaction NO_TRANSACTION = new Transaction();

    private final String id;
    private final TransactionType type;
    private final String amount;
    private final String comment;
    private final TransactionStatus status;
    @SerializedName("created_at")
    private final Date createdAt;
    @SerializedName("updated_at")
    private final Date updatedAt;

    private final String prize;
}
