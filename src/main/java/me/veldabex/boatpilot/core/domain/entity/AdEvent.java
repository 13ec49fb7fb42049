/*
 * Ad-related event tied to a landmark, stored in AdEvents and synced through SyncableEntity; each
 * new instance is stamped with the current time and Boatpilot.ANDROID_ID as its client id.
 */
package me.veldabex.boatpilot.core.domain.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.core.domain.dao.AdEventDao;

@DatabaseTable(daoClass = AdEventDao.class, tableName = "AdEvents")
public class AdEvent extends SyncableEntity {
    @DatabaseField
    public String landmark_id;
    @DatabaseField
    public String type;
    @DatabaseField
    public String data;
    @DatabaseField
    public Date date = new Date();
    @DatabaseField
    public String clientId = Boatpilot.ANDROID_ID;
}
