/*
 * Holds a label's text and the geographic point where it is drawn.
 */
package me.veldabex.boatpilot.map.layers.vtm.layers.poly_report;

import lombok.Data;

import org.oscim.core.GeoPoint;

@Data
public class PolyreportLabel {

    private final String label;

    private final GeoPoint pos;

}
