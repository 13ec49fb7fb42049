/*
 * Gson model for one FAQ item, read from the downloaded file or the bundled asset by
 * UserDataTools.getFaq; Lombok supplies accessors, equals, hashCode and an all-fields constructor.
 */
package me.veldabex.boatpilot.userdata;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class FaqEntry {
    @SerializedName(value = "id")
    private final String id;

    @SerializedName(value = "question")
    private final String question;

    @SerializedName(value = "answer")
    private final String answer;

    /**
     * Numeric ordering value taken from the JSON; no sorting by it is done here.
     */
    @SerializedName(value = "position")
    private final int position;
}
