/*
 * JSON holder for a landmark's typed tags, with Lombok accessors.
 */
package me.veldabex.boatpilot.core.domain.json;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * The typed part of a landmark's tags JSON.
 */
public class Tags {
    @Getter @Setter
    private Contact_info contact_info;
    @Getter @Setter
    private List<String> services = new ArrayList<>();
    /**
     * Getter only, so the list can be read and changed but not replaced. Like services, it starts
     * empty rather than null.
     */
    @Getter
    private List<Light> lights = new ArrayList<>();
    public Ad ad;
}
