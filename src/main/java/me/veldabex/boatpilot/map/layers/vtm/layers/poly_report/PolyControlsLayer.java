/*
 * A map layer whose drawing is done by a PolyControlsRenderer built for the same map;
 * setPolygonSource hands the point source on to that renderer.
 */
package me.veldabex.boatpilot.map.layers.vtm.layers.poly_report;

import org.oscim.layers.GenericLayer;
import org.oscim.map.Map;

public class PolyControlsLayer extends GenericLayer {

    public PolyControlsLayer(Map map) {
        super(map, new PolyControlsRenderer(map));
    }

    public void setPolygonSource(PolygonSource source) {
        ((PolyControlsRenderer) mRenderer).setPolygonSource(source);
    }

}
