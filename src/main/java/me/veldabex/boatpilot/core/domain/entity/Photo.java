/*
 * Holds the metadata of one photo, synced through its SyncableEntity base and stored in the photos
 * table via PhotoDao. It keeps the stored path, uploader, size, owning landmark and optional
 * region. getPath turns the raw path into a URL on each call and leaves the stored field
 * unchanged.
 */
package me.veldabex.boatpilot.core.domain.entity;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.net.URI;

import me.veldabex.boatpilot.core.domain.dao.PhotoDao;

@DatabaseTable(tableName = "photos", daoClass = PhotoDao.class)
public class Photo extends SyncableEntity {

    @DatabaseField
    private String path;
    @DatabaseField
    private String user_name;
    @DatabaseField
    private String profile_id;
    @DatabaseField
    private long size;
    /**
     * Every photo must belong to a landmark; the column is indexed for lookups by landmark.
     */
    @DatabaseField(index = true, canBeNull = false)
    private String landmark_id;

    @DatabaseField(columnName = "region_id", canBeNull = true)
    private String regionId;

    @SerializedName("is_main")
    public boolean isMain;

    @SerializedName("test")
    public boolean canSendPhotoToVova = false;

    public Photo() {
    }

    /**
     * Leaves regionId null; it is set afterwards with setRegionId.
     */
    public Photo(String id, String path, String user_name, long size, String landmark_id, String profile_id) {
        this.id = id;
        this.path = path;
        this.user_name = user_name;
        this.profile_id = profile_id;
        this.size = size;
        this.landmark_id = landmark_id;
    }

    public String getPath() {
        return normalizePath(path);
    }

    public String getUser_name() {
        return user_name;
    }

    public long getSize() {
        return size;
    }

    public String getLandmark_id() {
        return landmark_id;
    }

    public String getProfile_id() {
        return profile_id;
    }

    public void setProfile_id(String id) {
        profile_id = id;
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    /**
     * Only a path starting with images_mdpi gets the storage host prefix; http(s) URLs and any
     * other path are parsed as they are. Rebuilding with the multi-argument URI constructor drops
     * any query, so "images_mdpi/a.jpg?v=2" loses "?v=2".
     */
    private String normalizePath(String src) {
        try {
            //relative image paths get the storage host prepended
            String host = src.startsWith("http://") || src.startsWith("https://") ? "" : src.startsWith("images_mdpi") ? "https://photo-storage.example/" : "";
            URI u = new URI(host + src);
            //rebuild without the query so that illegal characters get encoded
            src = new URI(u.getScheme(), u.getAuthority(), u.getPath(), null, u.getFragment()).toString();
        } catch (Exception e) {
            // do nothing
        }
        // If any step throws, including a parse error or a null src failing at startsWith, the
        // input is returned unchanged.
        return src;
    }
}
