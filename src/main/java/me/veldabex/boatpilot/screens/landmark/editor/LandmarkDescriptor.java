package me.veldabex.boatpilot.screens.landmark.editor;

import androidx.annotation.Nullable;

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
        // A null type is written as the string "null"; fromJson then fails to parse it back to an
        // enum value and leaves the type null.
        result.addProperty("landmarkType", landmarkType != null ? landmarkType.name() : "null");
        // Gson leaves out properties whose value is null, so fromJson fails later on JSON written
        // from any null field.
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
     * Returns null on any parse failure, including a missing key or a JSON null value, because
     * getAsString then throws.
     */
    public static final LandmarkDescriptor fromJson(String json) {
        try {
            JsonObject jsonObject = new JsonParser().parse(json).getAsJsonObject();
            String typestr = jsonObject.get("landmarkType").getAsString();
            LandmarkType type = null;
            // An unknown type name does not reject the whole record; only the type becomes null.
            try { type = LandmarkType.valueOf(typestr); } catch(Exception e) {}
            return new LandmarkDescriptor(
                    type,
                    jsonObject.get("title").getAsString(),
                    jsonObject.get("address").getAsString(),
                    jsonObject.get("phones").getAsString(),
                    jsonObject.get("email").getAsString(),
                    jsonObject.get("website").getAsString(),
                    jsonObject.get("radio").getAsString(),
                    jsonObject.get("description").getAsString()
            );
        } catch(Exception e) {
            return null;
        }
    }

}
