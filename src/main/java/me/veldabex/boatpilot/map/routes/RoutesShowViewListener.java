/*
 * Callbacks that a route bar raises for its next, previous and edit buttons.
 */
package me.veldabex.boatpilot.map.routes;

public interface RoutesShowViewListener {
    void onNext();
    void onPrevious();
    void onEdit();
}
