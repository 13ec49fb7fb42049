/*
 * Immutable promotion record for one landmark in the ActionPromoterStats table, keyed by landmark
 * id, holding the last promotion time and a count of description shows; Lombok generates the
 * getters, an all-args constructor and a builder whose toBuilder copies an item so values can be
 * changed.
 */
package me.veldabex.boatpilot.core.domain.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;
import me.veldabex.boatpilot.core.domain.dao.ActionPromoterStatDao;

@Value
@AllArgsConstructor
@Builder(toBuilder = true)
@DatabaseTable(daoClass = ActionPromoterStatDao.class, tableName = "ActionPromoterStats")
public class ActionPromoterStatItem {
    @DatabaseField(canBeNull = false, id = true, index = true)
    private String landmarkId;
    @DatabaseField(canBeNull = true)
    private Date lastPromoteDate;
    @DatabaseField(canBeNull = false)
    private long descriptionShowCount;

    private ActionPromoterStatItem() {
        landmarkId = null;
        lastPromoteDate = null;
        descriptionShowCount = 0;
    }
}
