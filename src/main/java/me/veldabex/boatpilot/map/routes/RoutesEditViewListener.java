/*
 * Callbacks fired by the route editing panel, one for each button.
 */
package me.veldabex.boatpilot.map.routes;

public interface RoutesEditViewListener {
    void onNext();
    void onPrevious();
    void onAdd();
    void onRemove();
    void onSave();
}
