/*
 * Callback that gets every marker under one tap or long press at once, not just the first;
 * returning true marks the gesture as handled.
 */
package me.veldabex.boatpilot.map.layers.vtm.layers.landmark;

import java.util.List;

public interface OnItemsGestureListener<T> {

    boolean onItemsLongPress(List<T> marker);

    boolean onItemsSingleTapUp(List<T> marker);
}
