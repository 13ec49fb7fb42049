/*
 * Editor list entry of type SERVICES holding the set of marine services a landmark offers;
 * ServicesViewHolder reads this set to shade its icons.
 */
package me.veldabex.boatpilot.screens.landmark.editor;

import java.util.EnumSet;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import me.veldabex.boatpilot.map.layers.landmarks.MarineServices;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString
final class ServicesItem extends Item {
	private final EnumSet<MarineServices> services;
	
	ServicesItem(long id, EnumSet<MarineServices> services) {
		super(id, ItemType.SERVICES);
		this.services = services;
	}
}
