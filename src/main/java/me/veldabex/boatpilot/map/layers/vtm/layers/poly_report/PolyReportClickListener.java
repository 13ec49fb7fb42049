/*
 * Callback that receives a list of Polyreport entries.
 */
package me.veldabex.boatpilot.map.layers.vtm.layers.poly_report;

import java.util.List;

import me.veldabex.boatpilot.core.domain.entity.Polyreport;

public interface PolyReportClickListener {
    void onPolyReportClick(List<Polyreport> points);
}
