/*
 * Wraps an AnnotatedLineRenderer2 in a generic map layer and passes the route mode and navigation
 * flag on to that renderer. The route manager, render mode relay and distance callback go straight
 * to the renderer and are not kept by the layer.
 */
package me.veldabex.boatpilot.map.layers.vtm.layers.routes;

import android.content.Context;

import com.jakewharton.rxrelay2.BehaviorRelay;

import me.veldabex.boatpilot.hud2.RouteMode;
import me.veldabex.boatpilot.map.layers.vtm.RenderMode;
import me.veldabex.boatpilot.map.routes.RouteManager2;
import me.veldabex.boatpilot.map.utils.PlannedRouteDistanceCallback;

import org.oscim.layers.GenericLayer;
import org.oscim.map.Map;

public class NewSegmentLayer extends GenericLayer {
    
    public NewSegmentLayer(final Context context, final Map map, 
                           final RouteManager2 routeManager, 
                           final BehaviorRelay<RenderMode> renderModeRelay, 
                           final PlannedRouteDistanceCallback distanceCallback) {
        super(map, new AnnotatedLineRenderer2(context, map, routeManager, renderModeRelay, distanceCallback));
    }

    /**
     * The cast holds because the constructor installs an AnnotatedLineRenderer2; it fails if the
     * renderer is ever replaced by another type.
     */
    public void setRouteMode(RouteMode routeMode) {
        ((AnnotatedLineRenderer2)getRenderer()).setRouteMode(routeMode);
    }

    /**
     * Only forwards the flag; what it changes is up to the renderer.
     */
    public void setNavChecked(boolean isNavChecked) {
        ((AnnotatedLineRenderer2)getRenderer()).setNavChecked(isNavChecked);
    }
}
