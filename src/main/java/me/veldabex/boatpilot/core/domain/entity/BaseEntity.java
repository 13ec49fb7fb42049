/*
 * Base for the ORMLite-stored entities, giving each a String primary key and one Gson instance
 * shared by all subclasses.
 */
package me.veldabex.boatpilot.core.domain.entity;

import com.google.gson.Gson;
import com.j256.ormlite.field.DatabaseField;

import me.veldabex.boatpilot.core.domain.util.IdGenerator;

/**
 * Root of the stored entities: a String id column, a fresh random id for new objects.
 */
public abstract class BaseEntity {

    protected static final Gson gson = new Gson();

    @DatabaseField(id = true, canBeNull = false)
    protected String id;

    /**
     * ORMLite builds loaded rows through a no-argument constructor and then sets the stored id
     * over the generated one.
     */
    protected BaseEntity() {
        this(IdGenerator.generateId());
    }

    protected BaseEntity(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
