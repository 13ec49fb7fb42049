/*
 * Gson model for one prize entry in prizes.json. Every field, price and active included, is kept
 * as the raw JSON string, and Lombok generates the accessors and constructor.
 */
package me.veldabex.boatpilot.userdata;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class Prize {
    @SerializedName(value = "id")
    private final String id;
    @SerializedName(value = "name")
    private final String name;
    @SerializedName(value = "price")
    private final String price;
    @SerializedName(value = "description")
    private final String description;
    @SerializedName(value = "photo")
    private final String photo;
    @SerializedName(value = "active")
    private final String active;
}
