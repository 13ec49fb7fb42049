/*
 * Gson adapter that writes a byte array as one Base64 JSON string and reads it back, using Android
 * Base64 with NO_WRAP so the text has no line breaks.
 */
package me.veldabex.boatpilot.core.domain.util;

import android.util.Base64;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public final class ByteArrayToBase64TypeAdapter implements JsonSerializer<byte[]>, JsonDeserializer<byte[]> {

    @Override
    public byte[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Base64.decode throws IllegalArgumentException on malformed Base64, and Gson passes that
        // up to the caller.
        return Base64.decode(json.getAsString(), Base64.NO_WRAP);
    }

    @Override
    public JsonElement serialize(byte[] src, Type typeOfSrc, JsonSerializationContext context) {
        // NO_WRAP keeps the whole encoding on one line, matching what deserialize expects.
        return new JsonPrimitive(Base64.encodeToString(src, Base64.NO_WRAP));
    }
}
