/*
 * Map landmark with coordinates, title, description, type and a raw JSON tag string, stored in the
 * landmarks table and synced through SyncableEntity. The location, a typed Tags object and a
 * JsonObject view of the tags are each built lazily from the stored fields and cached; setLat and
 * setLon drop the cached location. normalize lets LandmarkType adjust the entity, then merges the
 * Tags object back into the tag JSON string. toJson and fromJson carry every field, including
 * region, inEditMode and landmarkType, which have no table column. Equality and hashing depend
 * only on id.
 */
package me.veldabex.boatpilot.core.domain.entity;

import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import me.veldabex.boatpilot.core.domain.dao.LandmarkDao;
import me.veldabex.boatpilot.core.domain.json.Tags;
import me.veldabex.boatpilot.core.domain.util.IdGenerator;
import me.veldabex.boatpilot.core.helpers.LogHelper;
import me.veldabex.boatpilot.map.layers.landmarks.LandmarkType;
import me.veldabex.boatpilot.map.layers.landmarks.LightWrapper;
import me.veldabex.boatpilot.map.layers.landmarks.LightsParser;
import me.veldabex.boatpilot.map.utils.CoordsFormatter;

import org.oscim.core.GeoPoint;

@DatabaseTable(daoClass = LandmarkDao.class, tableName = "landmarks")
public class Landmark extends SyncableEntity {
    @DatabaseField(canBeNull = true)
    protected String title;
    @DatabaseField(canBeNull = true)
    protected String description;
    public String region;
    public boolean inEditMode;
    /**
     * Raw JSON object text; getTagObject and getTagsAsJson parse it, and normalize rewrites it
     * from their merged result.
     */
    @DatabaseField(canBeNull = true)
    public String tags = "{}";
    @DatabaseField(canBeNull = true, index = true)
    private String type;
    /**
     * Both coordinates are required columns, and getLocation builds its point from them, so they
     * must be set before the location is read.
     */
    @DatabaseField(canBeNull = false)
    private Double lat, lon;
    @DatabaseField(canBeNull = true)
    private String author;
    @SerializedName("isPrivate")
    @DatabaseField(canBeNull = true)
    private boolean isPrivate;
    @DatabaseField(canBeNull = true)
    private Integer zoom;

    @DatabaseField(columnName = "region_id", canBeNull = true)
    private String regionId;

    /**
     * Cache for getLocation; transient keeps it out of Gson output, and volatile makes a write
     * from one thread visible to other threads.
     */
    private transient volatile GeoPoint location;

    public static final String NEW_LANDMARK = "647A1791-9EF3-4DE2-84C7-F7B15C79C84C";

    public Landmark() {
        super();
    }

    public Landmark(String id) {
        super();
        this.id = id;
    }

    /**
     * Unlike the GeoPoint constructor, this one leaves the location cache empty and keeps the
     * default tags; p must be non-null.
     */
    public Landmark(String id, String type, GeoPoint p, String title, String description, final String regionId) {
        this.id = id;
        this.type = type;
        this.lat = p.getLatitude();
        this.lon = p.getLongitude();
        this.title = title;
        this.description = description;
        this.regionId = regionId;
    }

    /**
     * New landmark with a fresh id at the given point, with the location cache seeded with that
     * same point and a blank title and description.
     */
    public Landmark(GeoPoint location) {
        super();
        this.id = IdGenerator.generateId();

        this.location = location;

        title = "";
        description = "";
        lat = location.getLatitude();
        lon = location.getLongitude();
        tags = "{}";
    }

    /**
     * Null strings and a null zoom become JSON null entries; a null landmarkType is written as
     * UNKNOWN, so a round trip through fromJson turns null into UNKNOWN.
     */
    public String toJson() {
        JsonObject json = new JsonObject();

        json.addProperty("id", this.id);
        json.addProperty("revision", this.revision);
        json.addProperty("synced", this.synced);
        json.addProperty("isDeleted", this.isDeleted());

        json.addProperty("region", this.region);
        json.addProperty("inEditMode", this.inEditMode);
        json.addProperty("tags", this.tags);
        json.addProperty("title", this.title);
        json.addProperty("description", this.description);
        json.addProperty("type", this.type);
        json.addProperty("lat", this.lat);
        json.addProperty("lon", this.lon);
        json.addProperty("author", this.author);
        json.addProperty("zoom", this.zoom);
        json.addProperty("regionId", this.regionId);
        json.addProperty("isPrivate", this.isPrivate);
        json.addProperty("landmarkType", landmarkType != null ? landmarkType.name() : LandmarkType.UNKNOWN.name());

        return json.toString();
    }

    /**
     * Returns null if any required field (id, revision, synced, isDeleted, inEditMode, lat, lon,
     * zoom, isPrivate) is missing or has the wrong type; a null zoom written by toJson is read
     * back as null.
     */
    public static final Landmark fromJson(String json) {
        JsonObject jl;
        Landmark l;
        try {
            // Any exception in this block, from bad JSON to a missing required key, goes to the
            // catch and yields null.
            jl = new JsonParser().parse(json).getAsJsonObject();
            l = new Landmark(jl.get("id").getAsString());
            l.revision = jl.get("revision").getAsLong();
            l.synced = jl.get("synced").getAsBoolean();
            l.setDeleted(jl.get("isDeleted").getAsBoolean());

            l.region = jsnull(jl, "region");
            l.inEditMode = jl.get("inEditMode").getAsBoolean();
            l.tags = jsnull(jl, "tags");
            l.title = jsnull(jl, "title");
            l.description = jsnull(jl, "description");
            l.type = jsnull(jl, "type");
            l.lat = jl.get("lat").getAsDouble();
            l.lon = jl.get("lon").getAsDouble();
            l.author = jsnull(jl, "author");
            l.zoom = jl.get("zoom").isJsonNull() ? null : jl.get("zoom").getAsInt();
            l.regionId = jsnull(jl, "regionId");
            l.isPrivate = jl.get("isPrivate").getAsBoolean();
        } catch (Exception e) {
            Log.d("test", "Landmark fromJson(" + json + ")", e);
            return null;
        }
        // Parsed separately, so a missing or unrecognized type name leaves landmarkType null
        // instead of rejecting the whole landmark.
        try {
            l.landmarkType = LandmarkType.valueOf(jl.get("landmarkType").getAsString());
        } catch (Exception ignored) {
        }

        return l;
    }

    /**
     * Returns null both when the key is absent (get returns null) and when it holds JSON null
     * (getAsString throws), so optional fields never abort fromJson.
     */
    private final static String jsnull(JsonObject obj, String name) {
        try {
            return obj.get(name).getAsString();
        } catch (Exception e) {
            return null;
        }
    }

    public Double getLat() {
        return this.lat;
    }

    public void setLat(Double val) {
        this.lat = val;
        // Dropping the cached point makes the next getLocation rebuild it with the new latitude.
        this.location = null;
    }

    public Double getLon() {
        return this.lon;
    }

    public void setLon(Double val) {
        this.lon = val;
        // Same cache reset as setLat, for the longitude.
        this.location = null;
    }

    public GeoPoint getLocation() {
        if (location == null) {
            this.location = new GeoPoint(lat, lon);
        }
        return this.location;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Assigned only inside getTagObject, so it reflects tags as they were at the first call.
     */
    private transient Tags tagObject;

    public Tags getTagObject() {
        if (tagObject == null) {
            // A null tag string or the literal text "null" yields an empty Tags object instead of
            // being parsed.
            if (tags == null || tags.equals("null")) {
                tagObject = new Tags();
            } else {
                try {
                    tagObject = gson.fromJson(tags, Tags.class);
                } catch (JsonSyntaxException e) {
                    Log.d(LogHelper.makeLogTag(Landmark.class), "Catch invalid tag object: " + tags + " landmark " + this.toString());
                    tagObject = new Tags();
                }
            }
        }

        return tagObject;
    }

    public String getType() {
        return type;
    }

    public void setType(String val) {
        this.type = val;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLocationString() {
        return CoordsFormatter.asDegrees(getLocation());
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public void setPrivate(boolean aPrivate) {
        isPrivate = aPrivate;
    }

    public Integer getZoom() {
        return zoom;
    }

    public void setZoom(Integer zoom) {
        this.zoom = zoom;
    }

    public String getTags() {
        return tags;
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public LandmarkType landmarkType;

    /**
     * Parsed view of tags, built by getTagsAsJson and changed in place by normalize.
     */
    private transient JsonObject tagsAsJOSN;

    /**
     * Cached on first use; like getTagObject, it starts empty when the tags are malformed.
     */
    public JsonObject getTagsAsJson() {
        if (tagsAsJOSN != null) {
            return tagsAsJOSN;
        } else if (tags == null || tags.equals("null")) {
            tagsAsJOSN = new JsonObject();
        } else {
            try {
                tagsAsJOSN = new JsonParser().parse(tags).getAsJsonObject();
            } catch (JsonSyntaxException | IllegalStateException e) {
                tagsAsJOSN = new JsonObject();
            }
        }
        return tagsAsJOSN;
    }


    @Override
    public void normalize() {
        // LandmarkType adjusts this landmark first, and the tag merge below runs on the result.
        LandmarkType.toDatabase(this);

        if (getTagObject() != null) {
            // Round-trips the Tags object through Gson to get its fields as a JsonObject.
            JsonObject tagsFromObj = new JsonParser().parse(gson.toJson(getTagObject())).getAsJsonObject();
            JsonObject tagsJson = getTagsAsJson();

            // Copies each top-level key into the cached tag JSON, overwriting keys with the same
            // name and keeping the rest: cached {"a":1,"b":2} merged with {"b":3} becomes
            // {"a":1,"b":3}.
            for (Map.Entry<String, JsonElement> entry : tagsFromObj.entrySet()) {
                tagsJson.add(entry.getKey(), entry.getValue());
            }
        }

        // Rewrites tags only when the JSON view exists, whether it was built just above or by an
        // earlier getTagsAsJson call.
        if (tagsAsJOSN != null) {
            tags = getTagsAsJson().toString();
        }
    }

    @Override
    public String toString() {
        return "Landmark{" +
                "id= '" + id + '\'' +
                ", type='" + type + '\'' +
                ", title='" + title + '\'' +
                '}';
    }

    /**
     * True only when at least one light has both sector bounds and is not obscured; a null
     * obscured flag counts as not obscured.
     */
    public boolean hasLights() {
        List<LightWrapper> lights = new ArrayList<>();
        // Lights are collected only when the Tags object holds a non-empty list; LightsParser
        // turns them into the wrappers checked below.
        if (getTagObject() != null && getTagObject().getLights() != null && getTagObject().getLights().size() > 0) {
            lights.addAll(LightsParser.toLights(getTagObject().getLights()));
        }
        for (LightWrapper wrapper : lights) {
            if (wrapper.getLight() != null) {
                Double start = wrapper.getLight().getSector_start();
                Double end = wrapper.getLight().getSector_end();
                Boolean obscured = wrapper.getLight().getObscured();

                if (start != null && end != null && !Boolean.TRUE.equals(obscured)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BaseEntity that = (BaseEntity) o;
        return Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        // The constant class term makes the hash depend on id alone, so landmarks equal by id get
        // the same hash.
        return Objects.hash(id, Landmark.class);
    }
}
