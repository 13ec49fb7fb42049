/*
 * Details-screen row holding the marine services a landmark offers, typed SERVICES. Lombok
 * supplies the getter and an equality that also compares Item's own fields.
 */
package me.veldabex.boatpilot.screens.landmark.details;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

import me.veldabex.boatpilot.map.layers.landmarks.MarineServices;

@Data
@EqualsAndHashCode(callSuper = true)
final class ServicesItem extends Item {

    private final List<MarineServices> services;

    public ServicesItem(long id, List<MarineServices> services) {
        super(id, ItemType.SERVICES);
        this.services = services;
    }
}
