/*
 * Gson model for one transaction entry in transactions.json, with Lombok accessors, equality and
 * constructor. Type and status are enums from the core domain, mapped by Gson from their JSON
 * names, and the timestamps are parsed into Date objects by the default Gson instance that
 * UserDataTools uses.
 */
package me.veldabex.boatpilot.userdata;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import me.veldabex.boatpilot.core.domain.entity.TransactionStatus;
import me.veldabex.boatpilot.core.domain.entity.TransactionType;

@Data
@EqualsAndHashCode
@AllArgsConstructor
public class Transaction {
    @SerializedName(value = "id")
    private final String id;

    @SerializedName(value = "type")
    private final TransactionType type;

    /**
     * The amount stays as the raw JSON string, with no numeric parsing.
     */
    @SerializedName(value = "amount")
    private final String amount;

    @SerializedName(value = "comment")
    private final String comment;

    @SerializedName(value = "status")
    private final TransactionStatus status;

    @SerializedName(value = "createdAt")
    private final Date createdAt;

    @SerializedName(value = "updatedAt")
    private final Date updatedAt;

    /**
     * The prize is held as a string, not as a nested Prize object.
     */
    @SerializedName(value = "prize")
    private final String prize;
}
