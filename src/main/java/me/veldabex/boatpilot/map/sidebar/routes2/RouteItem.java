/*
 * Wraps a Route as a sidebar row for Routes2Adapter and precomputes its length text. It also
 * provides the single NEW_ROUTE marker row, whose kind is 1 and whose route and length are null.
 * The kind value doubles as the adapter's view type.
 */
package me.veldabex.boatpilot.map.sidebar.routes2;

import android.location.Location;

import java.util.List;
import java.util.Locale;

import me.veldabex.boatpilot.core.domain.entity.Route;
import me.veldabex.boatpilot.core.helpers.UnitConvertor;
import me.veldabex.boatpilot.map.routes.RouteElement;

public class RouteItem {
    private RouteItem() {
        this.kind = 1;
        route = null;
        length = null;    
    }
    
    public static final RouteItem NEW_ROUTE = new RouteItem();
    
    public final int kind;  //0 - it is regular Item, 1 - new route item
    public final Route route;
    public final String length;
    
    public RouteItem(Route r) {
        this.kind = 0;
        route = r;
        this.length = String.format(Locale.getDefault(), "%6.2f nm", UnitConvertor.metersToNavalMiles(getRouteTotalLength(r)));
    }

    private double getRouteTotalLength(Route r) {
        List<RouteElement> elements = r.getElements();
        // Locks the element list while iterating, so the walk cannot overlap code that changes the
        // list under the same lock. The length is the sum of distances between consecutive points,
        // in meters.
        synchronized (elements) {
            Location prev = null;
            double length = 0;
            for (RouteElement pt : elements) {
                Location curr = new Location("xxxx");
                curr.setLatitude(pt.getLatitude());
                curr.setLongitude(pt.getLongitude());
                if (prev != null)
                    length += curr.distanceTo(prev);
                prev = curr;
            }
            return length;
        }
    }
}
