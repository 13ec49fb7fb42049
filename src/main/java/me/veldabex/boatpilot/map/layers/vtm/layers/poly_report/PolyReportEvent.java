/*
 * Bus event that carries whether the edited polygon currently passes the validity check.
 */
package me.veldabex.boatpilot.map.layers.vtm.layers.poly_report;

import lombok.Data;

@Data
public class PolyReportEvent {
    public final boolean isValid;
}
