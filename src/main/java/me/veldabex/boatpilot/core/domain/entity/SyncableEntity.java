/*
 * Base class for entities that sync with a server. It keeps a revision counter, a synced flag and
 * a soft-delete flag. Gson reads and writes these under the names last_revision and isDeleted.
 */
package me.veldabex.boatpilot.core.domain.entity;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

public abstract class SyncableEntity extends BaseEntity {

    @SerializedName("last_revision")
    @DatabaseField
    protected long revision = 0;

    @DatabaseField
    protected boolean synced;

    @SerializedName("isDeleted")
    @DatabaseField(canBeNull = true)
    private boolean isDeleted;

    protected SyncableEntity() {
        super();
    }

    public SyncableEntity(String id) {
        super(id);
        this.revision = 0;
    }


    public long getRevision() {
        return revision;
    }

    public void setRevision(long revision) {
        this.revision = revision;
    }

    public boolean isSynced() {
        return synced;
    }


    public void setSynced(boolean s) {
        synced = s;
    }

    /**
     * Synchronized, so two threads incrementing at once do not lose a step.
     */
    public synchronized void incRevision() {
        this.revision++;
    }


    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    /**
     * Empty by default; subclasses may override it.
     */
    public void normalize() {

    }
}
