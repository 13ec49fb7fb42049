/*
 * Event carrying the landmark whose new coordinates were cancelled in the editor; Lombok generates
 * accessors and equality.
 */
package me.veldabex.boatpilot.screens.landmark.editor.events;

import lombok.Data;
import me.veldabex.boatpilot.core.domain.entity.Landmark;

@Data
public class LandmarkEditorNewCoordinatesCancel {
	private final Landmark landmark;
	
	public LandmarkEditorNewCoordinatesCancel(Landmark landmark) {
		this.landmark = landmark;
	}
}
