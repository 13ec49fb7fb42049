/*
 * Gson model for one reward entry in rewards.json, with Lombok accessors, equality and
 * constructor. The value is parsed as a float, while the timestamps stay as raw strings.
 */
package me.veldabex.boatpilot.userdata;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode
@AllArgsConstructor
public class Reward {
    @SerializedName(value = "id")
    private final String id;

    @SerializedName(value = "value")
    private final float value;

    @SerializedName(value = "name")
    private final String name;

    @SerializedName(value = "description")
    private final String description;

    /**
     * The JSON uses snake_case keys here ("created_at", "updated_at"), unlike Transaction, which
     * uses camelCase.
     */
    @SerializedName(value = "created_at")
    private final String createdAt;

    @SerializedName(value = "updated_at")
    private final String updatedAt;
}
