/*
 * Stores a minimum zoom level per landmark type in the "zooms" preferences file, and answers which
 * database type names are visible at a given zoom. getForZoom caches its answer per zoom in a
 * static map, and setForType clears that map so later lookups use the new levels. Listeners
 * registered here are told about every write.
 */
package me.veldabex.boatpilot.screens.zoom;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Singleton;

import me.veldabex.boatpilot.core.domain.entity.Landmark;
import me.veldabex.boatpilot.map.layers.landmarks.LandmarkType;

@Singleton
public class ZoomLevelHelper {
    SharedPreferences preferences;
    /**
     * Static, so one cache is shared by every instance and filled lazily per zoom.
     */
    private static Map<Integer, List<String>> zoomToTypesMap = new HashMap<>();

    public ZoomLevelHelper(Context context) {
        // Mode 0 is MODE_PRIVATE.
        preferences = context.getSharedPreferences("zooms", 0);
    }

    public int getForType(LandmarkType landmarkType) {
        // The key is the enum constant's name, and the type's own default applies until a level is
        // stored.
        return preferences.getInt(landmarkType.name(), landmarkType.getDefaultZoomLevel());
    }

    public void setForType(LandmarkType landmarkType, int level) {
        preferences.edit().putInt(landmarkType.name(), level).apply();
        // apply updates the in-memory preferences at once, so after clearing, the next getForZoom
        // recomputes with the new level.
        zoomToTypesMap.clear();
    }

    public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        preferences.registerOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Example: with types at levels 10 and 14, zoom 12 lists only the first, and zoom 14 lists
     * both because the test is <=. Each qualifying type adds its database name, so two types that
     * share a name add it twice.
     */
    public List<String> getForZoom(int zoom) {
        if (!zoomToTypesMap.containsKey(zoom)) {
            ArrayList<String> types = new ArrayList<>();
            for (LandmarkType value : LandmarkType.values()) {
                if (getForType(value) <= zoom) {
                    types.add(toDatabaseType(value));
                }
            }
            zoomToTypesMap.put(zoom, types);
        }
        // Returns the cached list itself, so every caller asking for the same zoom gets the same
        // list object.
        return zoomToTypesMap.get(zoom);
    }

    /**
     * Converts through a temporary Landmark: it sets the enum's toString as the type, lets
     * LandmarkType.toDatabase rewrite it, and reads it back.
     */
    public String toDatabaseType(LandmarkType value) {
        Landmark landmark = new Landmark();
        landmark.setType(value.toString());
        LandmarkType.toDatabase(landmark);
        return landmark.getType();
    }
}
