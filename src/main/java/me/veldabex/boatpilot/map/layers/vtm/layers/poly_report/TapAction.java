/*
 * Lists four tap outcomes: none, move, delete and scroll.
 */
package me.veldabex.boatpilot.map.layers.vtm.layers.poly_report;

public enum TapAction {
    NONE,
    MOVE,
    DELETE,
    SCROLL
}
