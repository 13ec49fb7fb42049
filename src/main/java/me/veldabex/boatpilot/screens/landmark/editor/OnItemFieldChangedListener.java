/*
 * Callback reporting an item's edited field text and its new value.
 */
package me.veldabex.boatpilot.screens.landmark.editor;

interface OnItemFieldChangedListener {
    void onItemTextChanged(Item item, String newValue);
}
