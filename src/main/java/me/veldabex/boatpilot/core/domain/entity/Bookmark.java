/*
 * ORMLite entity for the bookmarks table, built from a Landmark or loaded by BookmarksDao, with
 * sync support inherited from SyncableEntity.
 */
package me.veldabex.boatpilot.core.domain.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import me.veldabex.boatpilot.core.domain.dao.BookmarksDao;

/**
 * A favourite landmark; title and description are copied when it is added.
 */
@DatabaseTable(daoClass = BookmarksDao.class, tableName = "bookmarks")
public class Bookmark extends SyncableEntity {
    /**
     * Indexed, so looking up bookmarks by landmark id does not scan the table.
     */
    @DatabaseField(columnName = "landmark_id", index = true)
    private String landmarkId;
    @DatabaseField
    private String title;
    @DatabaseField
    private String description;

    public Bookmark() {
        super();
    }

    /**
     * Copies the values as they are at this moment; later edits to the landmark do not reach the
     * bookmark.
     */
    public Bookmark(Landmark landmark) {
        super();
        landmarkId = landmark.getId();
        title = landmark.getTitle();
        description = landmark.getDescription();
    }

    public String getLandmarkId() {
        return landmarkId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
