/*
 * Callback for a move from (x1, y1) to (x2, y2) and for a click at (x, y).
 */
package me.veldabex.boatpilot.map.layers.vtm.layers.poly_report;

public interface PolyGesture {
    void onMove(int x1, int y1, int x2, int y2);

    void onClick(int x, int y);
}
