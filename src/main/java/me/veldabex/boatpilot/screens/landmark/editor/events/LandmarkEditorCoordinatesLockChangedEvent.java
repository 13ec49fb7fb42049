/*
 * Immutable event carrying whether the landmark editor's coordinates are now locked; Lombok
 * supplies the getter, equality and string form.
 */
package me.veldabex.boatpilot.screens.landmark.editor.events;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public final class LandmarkEditorCoordinatesLockChangedEvent {
	private final boolean isCoorinatesLocked;
	
	public LandmarkEditorCoordinatesLockChangedEvent(boolean isCoorinatesLocked) {
		this.isCoorinatesLocked = isCoorinatesLocked;
	}
}
