/*
 * Holds a moderated polygon report stored in the polyreports table, with Lombok supplying the
 * accessors. fromJson builds an instance from a server JSON object. It keeps the raw points array
 * as text and stores derived columns beside it: the bounding box edges and a label position taken
 * from the polygon centroid. getPolygon rebuilds a JTS polygon from the stored text the first time
 * it is asked for and caches it in a transient field, so the polygon is never persisted.
 */
package me.veldabex.boatpilot.core.domain.entity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.Data;

import me.veldabex.boatpilot.core.domain.dao.PolyreportDao;

import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;
import org.oscim.core.BoundingBox;
import org.oscim.core.GeoPoint;
import org.oscim.utils.geom.GeomBuilder;

@Data
@DatabaseTable(daoClass = PolyreportDao.class, tableName = Polyreport.TABLE)
public class Polyreport {
    public static final String TABLE = "polyreports";

    @DatabaseField(index = true, id = true, columnName = "id")
    private long id;

    @DatabaseField(index = true, columnName = "updated_at")
    private String updatedAt;

    @DatabaseField(index = true, columnName = "author_id")
    private long authorId;

    @DatabaseField(index = false, columnName = "moderation_message")
    private String moderationMessage;

    @DatabaseField(index = false, columnName = "status")
    private String status;

    @DatabaseField(index = false, columnName = "description")
    private String description;

    @DatabaseField(index = false, columnName = "option")
    private String option;

    @DatabaseField(index = true, columnName = "min_lat")
    private double minLat;

    @DatabaseField(index = true, columnName = "min_lon")
    private double minLon;

    @DatabaseField(index = true, columnName = "max_lat")
    private double maxLat;

    @DatabaseField(index = true, columnName = "max_lon")
    private double maxLon;

    @DatabaseField(index = false, columnName = "label_lat")
    private double labelLat;

    @DatabaseField(index = false, columnName = "label_lon")
    private double labelLon;

    @DatabaseField(index = false, columnName = "points_json")
    private String pointsJson;

    /**
     * Transient, so neither ORMLite nor Gson stores it; it is filled lazily by getPolygon.
     */
    private transient Polygon polygon = null;


    /**
     * Replaces the Lombok getter for this field. It returns null when the points cannot be read or
     * there are fewer than three of them.
     */
    public Polygon getPolygon() {
        if (polygon == null) {
            try {
                final List<GeoPoint> array = pointsFromJson(new JsonParser().parse(pointsJson).getAsJsonArray());
                // pointsFromJson turns a bad array into an empty list, so a malformed value also
                // ends here and gives null.
                if (array == null || array.size() <= 2) {
                    return null;
                }
                final GeomBuilder builder = new GeomBuilder();
                for (GeoPoint p : array) {
                    // Each vertex is added as (x = longitude, y = latitude).
                    builder.point(p.getLongitude(), p.getLatitude());
                }
                polygon = builder.toPolygon();
            } catch (Exception e) {
            }
        }
        return polygon;
    }

    /**
     * Each item is read as a two-element array [lon, lat]: index 1 becomes the latitude and index
     * 0 the longitude. For example, [[10.5, 54.2]] gives one GeoPoint at lat 54.2, lon 10.5. Any
     * malformed item makes the whole result an empty list rather than a partial one.
     */
    private static final List<GeoPoint> pointsFromJson(JsonArray array) {
        try {
            final List<GeoPoint> res = new ArrayList<>();
            for (int i = 0; i < array.size(); i++) {
                final JsonArray item = array.get(i).getAsJsonArray();
                final GeoPoint p = new GeoPoint(item.get(1).getAsDouble(), item.get(0).getAsDouble());
                res.add(p);
            }
            return res;
        } catch (Exception e) {
            return Collections.emptyList();
        }
    }


    /**
     * A missing key or a JSON null value throws inside the try block, so the caller gets null
     * instead of an exception.
     */
    public static final Polyreport fromJson(JsonObject json) throws ParseException {
        final SimpleDateFormat dfISO8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        try {
            final Polyreport p = new Polyreport();

            p.setId(json.get("id").getAsLong());

            p.setModerationMessage(json.get("moderation_message").getAsString());
            p.setStatus(json.get("status").getAsString());
            p.setDescription(json.get("description").getAsString());
            p.setOption(json.get("option").getAsString());
            p.setUpdatedAt(json.get("updated_at").getAsString());
            p.setAuthorId(json.get("author").getAsLong());
            // The array's JSON text is stored unchanged so that getPolygon can parse it later.
            p.setPointsJson(json.get("points").toString());

            // derived bounds and label position

            final List<GeoPoint> pp = pointsFromJson(json.get("points").getAsJsonArray());
            final GeomBuilder builder = new GeomBuilder();
            for (GeoPoint pos : pp) {
                // Here vertices go in as (x = latitude, y = longitude), so the centroid's X below
                // is a latitude.
                builder.point(pos.getLatitude(), pos.getLongitude());
            }
            final BoundingBox bb = new BoundingBox(pp);
            p.setMinLat(bb.getMinLatitude());
            p.setMinLon(bb.getMinLongitude());
            p.setMaxLat(bb.getMaxLatitude());
            p.setMaxLon(bb.getMaxLongitude());

            // For the square (0,0),(0,2),(2,2),(2,0) the centroid is (1,1), which becomes labelLat
            // 1 and labelLon 1.
            final Point centroid = builder.toPolygon().getCentroid();
            p.setLabelLat(centroid.getX());
            p.setLabelLon(centroid.getY());

            return p;
        } catch (Exception e) {
            return null;
        }
    }
}
