/*
 * Immutable event naming the landmark to open for editing; Lombok generates its getter, equality
 * and string form.
 */
package me.veldabex.boatpilot.screens.landmark.editor.events;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;
import me.veldabex.boatpilot.core.domain.entity.Landmark;

@Getter
@EqualsAndHashCode
@ToString
public final class StartEditLandmarkEvent {
	private final Landmark landmark;
	
	public StartEditLandmarkEvent(Landmark landmark) {
		this.landmark = landmark;
	}
}
