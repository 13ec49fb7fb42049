/*
 * Records one downloadable map region in the maps table, read and written through MapEntityDao.
 * fromJson builds an entry from a server JSON object, starting it with no download progress and a
 * status of READY or NOT_READY. The status, sizes and speed fields then track the download as it
 * moves through the Status values. The entry's id names its own temporary folder, which holds the
 * downloaded zip archive. The bounding box and start point give the map centre, and processTags
 * fills text templates from the entry's fields.
 */
package me.veldabex.boatpilot.core.domain.entity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.core.domain.dao.MapEntityDao;

import org.oscim.core.BoundingBox;
import org.oscim.core.GeoPoint;

@DatabaseTable(tableName = "maps", daoClass = MapEntityDao.class)
public class MapEntity {

    /**
     * File name of the archive inside each map's temporary directory; getTempMapFile joins the
     * two.
     */
    private static final String ZIP_NAME = "archive.zip";

    /**
     * Each status carries the string resource id of its display label in resId; fromJson only ever
     * sets READY or NOT_READY.
     */
    public enum Status {
        //all states
        NOT_READY (R.string.not_ready),
        READY (R.string.ready),

        DOWNLOADING (R.string.downloading),
        SCHEDULED (R.string.scheduled),
        PAUSE (R.string.paused),
        UNZIP (R.string.unzipping),
        DOWNLOADED (R.string.downloaded),
        DOWNLOAD_ERROR (R.string.region_download_error),
        DELETE (R.string.delete);

        public final int resId;
        Status (int resId) {
            this.resId = resId;
        }
    }

    /**
     * Primary key taken from the server's "id", and also the name of the map's temp folder.
     */
    @DatabaseField(id = true, index = true, canBeNull = false)
    public String id;

    @DatabaseField
    public Status status;

    @DatabaseField
    public String name;

    @DatabaseField
    public String description;

    @DatabaseField(columnName = "release_date")
    public Date releaseDate;

    @DatabaseField(columnName = "update_date")
    public Date updateDate;

    @DatabaseField
    public String url;

    @DatabaseField
    public long size;

    @DatabaseField
    public long downloadedSize;

    @DatabaseField
    public long downloadSpeed;

    @DatabaseField(columnName = "start_lat")
    public double startLat;

    @DatabaseField(columnName = "start_lon")
    public double startLon;

    @DatabaseField(columnName = "bbox_min_lat")
    public double bboxMinLat;

    @DatabaseField(columnName = "bbox_min_lon")
    public double bboxMinLon;

    @DatabaseField(columnName = "bbox_max_lat")
    public double bboxMaxLat;

    @DatabaseField(columnName = "bbox_max_lon")
    public double bboxMaxLon;

    /**
     * Wall-clock milliseconds at which fromJson built this entry.
     */
    @DatabaseField(columnName = "row_update_ts")
    public long rowUpdateTs;

    @Override
    public String toString() {
        return "MapEntity(" +
                "id=" + id +
                ", status=" + status +
                ", name=" + name +
                ", description=" + description +
                ", releaseDate=" + releaseDate +
                ", updateDate=" + updateDate +
                ", url=" + url +
                ", size=" + size +
                ", downloadedSize=" + downloadedSize +
                ", downloadSpeed=" + downloadSpeed +
                ", startLat=" + startLat +
                ", startLon=" + startLon +
                ", bboxMinLat=" + bboxMinLat +
                ", bboxMinLon=" + bboxMinLon +
                ", bboxMaxLat=" + bboxMaxLat +
                ", bboxMaxLon=" + bboxMaxLon +
                ", rowUpdateTs=" + rowUpdateTs +
                ")";
    }

    /**
     * The keys id, ready, name, description, release_date, update_date, url and size must all be
     * present, because Gson's get returns null for a missing key and the next call then throws a
     * NullPointerException. The start and bbox keys are optional, and their fields stay at 0 when
     * absent.
     */
    public static final MapEntity fromJson(JsonObject object) throws ParseException {
        MapEntity map = new MapEntity();

        map.id = object.get("id").getAsString();
        map.status = object.get("ready").getAsBoolean() ? Status.READY : Status.NOT_READY;
        map.name = object.get("name").getAsString();
        map.description = object.get("description").getAsString();
        // The legacy Date(String) constructor parses the text leniently and throws
        // IllegalArgumentException when it cannot parse it.
        map.releaseDate = new Date(object.get("release_date").getAsString());
        map.updateDate = new Date(object.get("update_date").getAsString());
        map.url = object.get("url").getAsString();
        map.size = object.get("size").getAsLong();
        map.downloadedSize = 0;
        map.downloadSpeed = 0;

        map.startLat = 0d;
        map.startLon = 0d;
        // start is read as [lat, lon], in that order.
        if (object.has("start")) {
            JsonArray array = object.getAsJsonArray("start");
            map.startLat = array.get(0).getAsDouble();
            map.startLon = array.get(1).getAsDouble();
        }

        map.bboxMinLat = 0d;
        map.bboxMinLon = 0d;
        map.bboxMaxLat = 0d;
        map.bboxMaxLon = 0d;
        // bbox is read as [[minLon, minLat], [maxLon, maxLat]], longitude first, the reverse of
        // start; for example [[30.1, 59.8], [30.6, 60.1]] gives bboxMinLat 59.8 and bboxMinLon
        // 30.1.
        if (object.has("bbox")) {
            JsonArray bbox = object.getAsJsonArray("bbox");

            JsonArray minCoords = bbox.get(0).getAsJsonArray();
            map.bboxMinLon = minCoords.get(0).getAsDouble();
            map.bboxMinLat = minCoords.get(1).getAsDouble();

            JsonArray maxCoords = bbox.get(1).getAsJsonArray();
            map.bboxMaxLon = maxCoords.get(0).getAsDouble();
            map.bboxMaxLat = maxCoords.get(1).getAsDouble();
        }

        map.rowUpdateTs = System.currentTimeMillis();

        return map;
    }

    /**
     * Resolves a per-map folder under the configured temp maps directory and calls mkdirs on every
     * call, which does nothing when the folder already exists.
     */
    public File getTempDirectory() {
        File directory = new File(Boatpilot.applicationComponent().configuration().getTempMapsDirectory(), id);
        directory.mkdirs();
        return directory;
    }

    public File getTempMapFile() {
        return new File(getTempDirectory(), ZIP_NAME);
    }

    /**
     * Arguments follow BoundingBox's (minLat, minLon, maxLat, maxLon) order; a map without bbox
     * gets an all-zero box.
     */
    public BoundingBox getBoundingBox() {
        return new BoundingBox(bboxMinLat, bboxMinLon, bboxMaxLat, bboxMaxLon);
    }

    /**
     * The start point is used only when both coordinates are non-zero; a start of (0, 25) falls
     * back to the bounding box centre.
     */
    public GeoPoint getCenterPoint() {
        if (startLat != 0d && startLon != 0d)
            return new GeoPoint(startLat, startLon);
        return getBoundingBox().getCenterPoint();
    }

    /**
     * Replaces the {id}, {name}, {description}, {release_date} and {update_date} placeholders, so
     * with id "baltic" and name "Baltic", "{name}: {id}" becomes "Baltic: baltic". A null text
     * returns null. name, description and both dates must be non-null here, or replace or format
     * throws a NullPointerException.
     */
    public String processTags(String text) {
        if (text == null)
            return null;

        // Creating a fresh formatter on each call means no SimpleDateFormat instance is shared
        // between threads; dates are shown as day.month.year in UTC.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        text = text.replace("{id}", id);
        text = text.replace("{name}", name);
        text = text.replace("{description}", description);
        text = text.replace("{release_date}", sdf.format(releaseDate));
        text = text.replace("{update_date}", sdf.format(updateDate));
        return text;
    }
}
