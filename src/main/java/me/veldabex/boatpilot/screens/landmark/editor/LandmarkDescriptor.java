/*
 * Holds a landmark's editable text fields plus its optional type, and converts them to and from a
 * flat JSON object with one property per field.
 */
package me.veldabex.boatpilot.screens.landmark.editor;

import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import lombok.Builder;
import lombok.Data;

import me.veldabex.boatpilot.map.layers.landmarks.LandmarkType;

@Data
@Builder
final class LandmarkDescriptor {

    @Nullable
    private final LandmarkType landmarkType;
    private final String title;
    private final String address;
    private final String phones;
    private final String email;
    private final String website;
    private final String radio;
    private final String description;

    public String toJson() {
        JsonObject result = new JsonObject();
        // A null type is written as the string "null", which valueOf rejects on the way back, so
        // it reads as null again.
        result.addProperty("landmarkType", landmarkType != null ? landmarkType.name() : "null");
        // Null fields are written as JSON null, and fromJson reads them back as null.
        result.addProperty("title", title);
        result.addProperty("address", address);
        result.addProperty("phones", phones);
        result.addProperty("email", email);
        result.addProperty("website", website);
        result.addProperty("radio", radio);
        result.addProperty("description", description);
        return result.toString();
    }

    /**
     * Returns null on any parse failure. A missing key or a JSON null value of a string field is
     * read back as null.
     */
    public static final LandmarkDescriptor fromJson(String json) {
        try {
            JsonObject jsonObject = new JsonParser().parse(json).getAsJsonObject();
            // A missing or JSON-null landmarkType key throws here, so unlike the string fields it
            // makes the whole method return null.
            String typestr = jsonObject.get("landmarkType").getAsString();
            LandmarkType type = null;
            // An unknown type name leaves type null instead of failing the parse.
            try { type = LandmarkType.valueOf(typestr); } catch(Exception e) {}
            // Arguments are positional and follow the field declaration order; since every field
            // after the type is a String, reordering the fields would swap values without a
            // compile error.
            return new LandmarkDescriptor(
                    type,
                    getString(jsonObject, "title"),
                    getString(jsonObject, "address"),
                    getString(jsonObject, "phones"),
                    getString(jsonObject, "email"),
                    getString(jsonObject, "website"),
                    getString(jsonObject, "radio"),
                    getString(jsonObject, "description")
            );
        } catch(Exception e) {
            return null;
        }
    }

    @Nullable
    private static String getString(JsonObject jsonObject, String key) {
        JsonElement element = jsonObject.get(key);
        // Any JSON primitive is returned in its string form; for example, the number 42 comes back
        // as "42".
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

}
