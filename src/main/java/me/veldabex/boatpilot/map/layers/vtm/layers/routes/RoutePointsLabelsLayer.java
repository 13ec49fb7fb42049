/*
 * Wraps a RoutePointsLabelsRenderer in a generic map layer and forwards route mode changes to it.
 * The renderer reads the current route from the route manager each frame.
 */
package me.veldabex.boatpilot.map.layers.vtm.layers.routes;

import android.content.Context;

import com.jakewharton.rxrelay2.BehaviorRelay;

import me.veldabex.boatpilot.hud2.RouteMode;
import me.veldabex.boatpilot.map.layers.vtm.RenderMode;
import me.veldabex.boatpilot.map.routes.RouteManager2;

import org.oscim.layers.GenericLayer;
import org.oscim.map.Map;

public class RoutePointsLabelsLayer extends GenericLayer {
    
    public RoutePointsLabelsLayer(final Context context, final Map map, 
                                  final RouteManager2 routeManager, 
                                  final BehaviorRelay<RenderMode> renderModeRelay) {
        super(map, new RoutePointsLabelsRenderer(context, map, routeManager, renderModeRelay));
    }

    /**
     * The cast relies on the renderer installed in the constructor.
     */
    public void setRouteMode(RouteMode routeMode) {
        ((RoutePointsLabelsRenderer)getRenderer()).setRouteMode(routeMode);
    }
}
