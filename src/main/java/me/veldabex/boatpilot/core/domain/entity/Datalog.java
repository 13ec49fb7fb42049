/*
 * Binary log dump stored in logdumps and synced through SyncableEntity. md5 is unique on its own
 * and also forms a unique pair with serial_number; data holds the raw bytes and may not be null.
 */
package me.veldabex.boatpilot.core.domain.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

import me.veldabex.boatpilot.core.domain.dao.DatalogDao;

@DatabaseTable(daoClass = DatalogDao.class, tableName = "logdumps")
public class Datalog extends SyncableEntity {
    @DatabaseField(unique = true, uniqueCombo = true)
    public String md5;
    @DatabaseField(uniqueCombo = true)
    public String serial_number;
    @DatabaseField
    public Date date;
    @DatabaseField(canBeNull = false, dataType = DataType.BYTE_ARRAY)
    public byte[] data;
}
