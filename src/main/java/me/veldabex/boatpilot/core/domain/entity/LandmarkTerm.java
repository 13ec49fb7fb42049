/*
 * Single search term row in landmark_terms: a required, indexed term string with an id the
 * database generates, plus a no-argument constructor for ORMLite.
 */
package me.veldabex.boatpilot.core.domain.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "landmark_terms")
public class LandmarkTerm {

    @DatabaseField(generatedId = true)
    public long id;

    @DatabaseField(index = true, canBeNull = false)
    public String term = "";

    public LandmarkTerm() {
    }

    public LandmarkTerm(String term) {
        this.term = term;
    }

}
