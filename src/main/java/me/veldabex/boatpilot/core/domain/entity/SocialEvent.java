/*
 * Describes a social event row, such as a check-in, with an optional landmark id, coordinates,
 * date, title and description. It inherits the sync fields of SyncableEntity.
 */
package me.veldabex.boatpilot.core.domain.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

import me.veldabex.boatpilot.core.domain.dao.SocialEventDao;

@DatabaseTable(daoClass = SocialEventDao.class, tableName = "SocialEvents")
public class SocialEvent extends SyncableEntity {

    public enum Type {
        CHECKIN,
        INITIAL
    }

    @DatabaseField(canBeNull = true)
    public String landmarkId;

    @DatabaseField
    public Double lat;

    @DatabaseField
    public Double lon;

    @DatabaseField
    public Date date;

    /**
     * Stored by ORMLite's default enum mapping.
     */
    @DatabaseField
    public Type type;

    @DatabaseField
    public String title;

    @DatabaseField
    public String description;

}
