/*
 * An empty map layer whose constructor only passes the map to the base Layer.
 */
package me.veldabex.boatpilot.map.layers.vtm.layers.routes;

import org.oscim.layers.Layer;
import org.oscim.map.Map;

public class CourseLineLayer extends Layer {

    public CourseLineLayer(final Map map) {
        super(map);
    }
}
