/*
 * Declares an empty map Event subclass with no data; only its type carries meaning.
 */
package me.veldabex.boatpilot.map.layers.vtm.layers.landmark;

import org.oscim.event.Event;

public final class LandmarkLayerTap extends Event {
}
