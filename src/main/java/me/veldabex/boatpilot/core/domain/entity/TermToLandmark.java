/*
 * Maps a row linking a numeric term id to a landmark within a region. Each row carries a priority
 * and two ordering strings. The id is generated by the database, and the lookup columns are
 * indexed.
 */
package me.veldabex.boatpilot.core.domain.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "terms_to_landmarks")
public class TermToLandmark {

    @DatabaseField(generatedId = true)
    public long id;

    @DatabaseField(columnName = "term_id", index = true)
    public long termId;

    @DatabaseField(columnName = "landmark_id", index = true)
    public String landmarkId;

    @DatabaseField(columnName = "region_id", index = true)
    public String regionId;

    @DatabaseField(index = true)
    public int priority;

    @DatabaseField(columnName = "landmark_order", index = true)
    public String landmarkOrder;

    @DatabaseField(columnName = "visible_order", index = true)
    public String visibleOrder;


    /**
     * The no-argument constructor lets ORMLite create instances when it loads rows.
     */
    public TermToLandmark() {
        super();
    }

    /**
     * Sets every column except id, which the database assigns on insert, and visibleOrder, which
     * stays null.
     */
    public TermToLandmark(long termId, String landmarkId, String regionId, int priority, String landmarkOrder) {
        this();
        this.termId = termId;
        this.landmarkId = landmarkId;
        this.regionId = regionId;
        this.priority = priority;
        this.landmarkOrder = landmarkOrder;
    }
}
