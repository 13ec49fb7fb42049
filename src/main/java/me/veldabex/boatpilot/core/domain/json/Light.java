/*
 * Plain data holder for one light's attributes, with a getter and setter per field and an extra
 * name-to-value map for any further properties. The fields use boxed types, so any value never set
 * stays null and can be told apart from zero or false. setAdditionalProperties adds one entry to
 * the map instead of replacing the map, and getAdditionalProperties hands out the live map itself.
 */
package me.veldabex.boatpilot.core.domain.json;

import java.util.HashMap;
import java.util.Map;

public class Light {
    private String character;
    private String colour;
    private Double height;
    private Double sector_start;
    private Double sector_end;
    private Boolean obscured;
    private String information;
    private Double period;
    private Double range;
    private String ref;
    private String sequence;
    /**
     * Starts empty; getAdditionalProperties returns this same instance, so callers that change it
     * change this object.
     */
    private Map<String, Object> additionalProperties = new HashMap();

    public String getCharacter() {
        return this.character;
    }

    public void setCharacter(String character) {
        this.character = character;
    }

    public String getColour() {
        return this.colour;
    }

    public void setColour(String colour) {
        this.colour = colour;
    }

    public Double getHeight() {
        return this.height;
    }

    public void setHeight(Double height) {
        this.height = height;
    }

    public Double getSector_start() {
        return this.sector_start;
    }

    public void setSector_start(Double sector_start) {
        this.sector_start = sector_start;
    }

    public Double getSector_end() {
        return this.sector_end;
    }

    public void setSector_end(Double sector_end) {
        this.sector_end = sector_end;
    }

    public Boolean getObscured() {
        return this.obscured;
    }

    public void setObscured(Boolean obscured) {
        this.obscured = obscured;
    }

    public String getInformation() {
        return this.information;
    }

    public void setInformation(String information) {
        this.information = information;
    }

    public Double getPeriod() {
        return this.period;
    }

    public void setPeriod(Double period) {
        this.period = period;
    }

    public Double getRange() {
        return this.range;
    }

    public void setRange(Double range) {
        this.range = range;
    }

    public String getRef() {
        return this.ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public String getSequence() {
        return this.sequence;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * Adds or overwrites the single entry for name; a later call with the same name replaces the
     * earlier value, and other entries stay.
     */
    public void setAdditionalProperties(String name, Object value) {
        this.additionalProperties.put(name, value);
    }
}
