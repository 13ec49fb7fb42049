/*
 * Holds the single route being edited or viewed, with a cursor index into its points, and stores
 * routes through the DAO. Create, load, save, delete and clear replace or reset the current route,
 * while point adds, point deletes and cursor moves change it. Two flags steer storage: once a
 * route is saved, every point edit is written at once; otherwise edits only set the changed flag
 * until saveCurrentRoute. Changes to the current route and to the cursor are posted as events on
 * the bus so that subscribers can follow them.
 */
package me.veldabex.boatpilot.map.routes;

import android.location.Location;
import android.util.Log;

import com.squareup.otto.Bus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import me.veldabex.boatpilot.common_service.CommonServiceClient;
import me.veldabex.boatpilot.core.domain.dao.RouteDao;
import me.veldabex.boatpilot.core.domain.entity.Route;
import me.veldabex.boatpilot.core.helpers.GeoUtils;
import me.veldabex.boatpilot.map.events.RouteClearEvent;
import me.veldabex.boatpilot.map.events.RouteCreateEvent;
import me.veldabex.boatpilot.map.events.RouteDeleteEvent;
import me.veldabex.boatpilot.map.events.RouteLoadEvent;
import me.veldabex.boatpilot.map.events.RoutePointAddEvent;
import me.veldabex.boatpilot.map.events.RoutePointChangeIndexEvent;
import me.veldabex.boatpilot.map.events.RoutePointDeleteEvent;
import me.veldabex.boatpilot.map.events.RouteSaveEvent;

import org.oscim.core.BoundingBox;
import org.oscim.core.GeoPoint;
import org.oscim.core.MapPosition;

@Singleton
public class RouteManager2 {
    public static final int NO_POINT = -1;

    @Inject
    RouteDao dao;
    @Inject
    Bus eventManager;

    /**
     * The route currently shown or edited. It is null when none is loaded, and currentIndex is
     * then NO_POINT.
     */
    private Route currentRoute = null;
    private int currentIndex = NO_POINT;

    /**
     * mChanged marks unsaved edits to a route that is not stored yet. mSaved marks that the
     * current route is in the database, so later point edits are written through at once and
     * deleting it also removes the stored copy.
     */
    private boolean mChanged = false;
    private boolean mSaved = false;

    @Inject
    public RouteManager2() {
    }

    public boolean isCurrentRouteChanged() {
        return mChanged;
    }

    public boolean isCurrentRouteSaved() {
        return mSaved;
    }

    public Route getCurrentRoute() {
        return currentRoute;
    }

    public List<Route> getRoutes() {
        return getRoutes(null, Double.MIN_VALUE);
    }

    /**
     * Loads every route from the DAO. Only when a point is given and maxDistance is positive does
     * it keep the routes whose distanceTo(point) is at most maxDistance; the no-argument overload
     * passes a null point, so no filter applies. SQL errors are rethrown unchecked.
     */
    public List<Route> getRoutes(GeoPoint point, double maxDistance) {
        try {
            List<Route> routes = dao.queryForAll();
            if (point != null && maxDistance > 0) {
                // случай когда нужно отфильтровать лишние маршруты по расстоянию
                List<Route> filteredRoutes = new ArrayList<>();
                for (Route route : routes) {
                    double distance = route.distanceTo(point);
                    if (distance > maxDistance)
                        continue;
                    filteredRoutes.add(route);
                }
                return filteredRoutes;
            }
            return routes;
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    public void createRoute() {
        currentRoute = new Route();
        // The order number comes from the DAO. The route is not stored until saveCurrentRoute, so
        // mSaved stays false.
        currentRoute.ordernum = dao.getNextOrder();
        currentIndex = NO_POINT;
        mChanged = false;
        mSaved = false;
        eventManager.post(new RouteCreateEvent(currentRoute));
    }

    /**
     * A loaded route counts as already stored, so the flags become saved and unchanged. A null or
     * empty route clears the current one instead, posting a clear event rather than a load event.
     */
    public void loadRoute(Route route) {
        mChanged = false;
        mSaved = true;
        if (route != null && route.getCount() > 0) {
            currentRoute = route;
            currentIndex = 0;

            eventManager.post(new RouteLoadEvent(currentRoute));
        } else
            clearCurrentRoute();
    }

    public void saveCurrentRoute() {
        if (mChanged && currentRoute != null) {
            // A route with fewer than two points is not kept. It is deleted instead, and that
            // touches the database only if the route was saved before.
            if (currentRoute.getCount() > 1) {
                saveRoute(currentRoute);

                // notify is true only on the first save of a route, so subscribers can tell a
                // newly stored route from an update.
                boolean notify = !mSaved;
                mChanged = false;
                mSaved = true;
                eventManager.post(new RouteSaveEvent(currentRoute, notify));
            } else {
                deleteCurrentRoute();
            }
        }
    }

    public void saveRoute(Route route) {
        try {
            dao.createOrUpdate(route);
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Removes the stored copy only when the route was saved; an unsaved route is just dropped.
     */
    public void deleteCurrentRoute() {
        if (mSaved){
            deleteRoute(currentRoute);
        }

        currentRoute = null;
        currentIndex = NO_POINT;

        eventManager.post(new RouteDeleteEvent());

    }
    
    public void deleteRoute(Route route) {
        try {
            dao.delete(route);
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    public void clearCurrentRoute() {
        currentRoute = null;
        currentIndex = NO_POINT;

        eventManager.post(new RouteClearEvent());
    }

    /**
     * Removes the route at fromPosition from the list returned by getRoutes and inserts it at
     * toPosition, then renumbers ordernum 0..n-1 and writes each route back. Example: A,B,C with
     * move(0,2) becomes B,C,A, numbered 0,1,2. A write failure for one route is logged and
     * skipped.
     */
    public void moveRoute(int fromPosition, int toPosition) {
        List<Route> routes = new ArrayList<>(getRoutes());
        Route route = routes.remove(fromPosition);
        routes.add(toPosition, route);

        for (int i = 0; i < routes.size(); i++) {
            route = routes.get(i);
            route.ordernum = i;
            try {
                dao.createOrUpdate(route);
            } catch (Exception ex) {
                Log.d("app", "moveRoute(" + fromPosition + ", " + toPosition + ")", ex);
            }
        }
    }

    public int getCurrentPointIndex() {
        return currentIndex;
    }

    /**
     * Returns count minus one, so an empty current route also yields NO_POINT.
     */
    public int getLastPointIndex() {
        if (currentRoute != null)
            return currentRoute.getCount()-1;
        return NO_POINT;
    }

    /**
     * Each cursor move records the old index and posts a change event only if the index actually
     * changed.
     */
    public void moveToFirstPoint() {
        int lastIndex = currentIndex;
        if (currentRoute != null) {
            currentIndex = currentRoute.getCount() > 0 ? 0 : NO_POINT;
        } else {
            currentIndex = NO_POINT;
        }

        if (lastIndex != currentIndex)
            eventManager.post(new RoutePointChangeIndexEvent(currentRoute, lastIndex, currentIndex));
    }

    public void moveToLastPoint() {
        int lastIndex = currentIndex;
        if (currentRoute != null) {
            currentIndex = currentRoute.getCount() > 0 ? currentRoute.getCount() - 1 : NO_POINT;
        } else {
            currentIndex = NO_POINT;
        }

        if (lastIndex != currentIndex)
            eventManager.post(new RoutePointChangeIndexEvent(currentRoute, lastIndex, currentIndex));
    }

    public void moveToNextPoint() {
        int lastIndex = currentIndex;
        if (currentRoute != null && currentRoute.getCount() > 0) {
            // Clamped at the last point. From NO_POINT the cursor goes to 0: with count 3, index
            // -1 gives min(0, 2) = 0, while index 2 stays 2 and no event is posted.
            currentIndex = Math.min(currentIndex + 1, currentRoute.getCount() - 1);
        } else {
            currentIndex = NO_POINT;
        }

        if (lastIndex != currentIndex)
            eventManager.post(new RoutePointChangeIndexEvent(currentRoute, lastIndex, currentIndex));
    }

    public void moveToPreviousPoint() {
        int lastIndex = currentIndex;

        if (currentRoute != null && currentRoute.getCount() > 0) {
            // Clamped at 0, so from NO_POINT this also selects the first point: max(-2, 0) = 0.
            currentIndex = Math.max(currentIndex - 1, 0);
        } else {
            currentIndex = NO_POINT;
        }

        if (lastIndex != currentIndex)
            eventManager.post(new RoutePointChangeIndexEvent(currentRoute, lastIndex, currentIndex));
    }

    public void moveToNearestPoint() {
        GeoPoint pt = CommonServiceClient.getInstance().getLastLocation().first;
        Log.d("app", "moveToNearestPoint() position = "+pt);
        // A null position, or either coordinate exactly zero, is taken as an unknown location and
        // leaves the cursor untouched.
        if (pt == null || pt.getLatitude() == 0 || pt.getLongitude() == 0)
            // не стоит выбирать ближайшую точку в маршруте, так как местоположение неизвестно
            return;

        int prevIndex = currentIndex;

        if (currentRoute != null) {
            double distance = 0;
            // Locks the element list while scanning. The first element sets the starting minimum,
            // and a tie keeps the earlier index; an empty route leaves the cursor at NO_POINT.
            synchronized (currentRoute.getElements()) {
                currentIndex = NO_POINT;
                int i = 0;
                for (RouteElement geoPoint : currentRoute.getElements()) {
                    double d = GeoUtils.toNm(pt.sphericalDistance(geoPoint));
                    if (currentIndex == NO_POINT) {
                        currentIndex = i;
                        distance = d;
                    } else if (distance > d) {
                        currentIndex = i;
                        distance = d;
                    }
                    i++;
                }
            }
        } else {
            currentIndex = NO_POINT;
        }

        // Unlike the other cursor moves, this posts even when the index did not change.
        eventManager.post(new RoutePointChangeIndexEvent(currentRoute, prevIndex, currentIndex));
    }

    public void addRoutePoint(MapPosition position) {
        if (position != null && currentRoute != null) {
            RouteElement p = new RouteElement((new GeoPoint(position.getLatitude(), position.getLongitude())));
            currentRoute.add(p);

            // A saved route is rewritten on every point edit; an unsaved one is only marked
            // changed and waits for saveCurrentRoute.
            if (mSaved)
                saveRoute(currentRoute);
            else
                mChanged = true;

            // The add event carries the new point's index. The cursor then jumps to that point,
            // posting its own change event if it moved.
            eventManager.post(new RoutePointAddEvent(currentRoute, currentRoute.getCount() - 1));

            moveToLastPoint();
        }
    }

    public void deleteRoutePoint (int point) {
        // Indexes outside 0..count-1 are ignored, and no event is posted.
        if (currentRoute != null && point > NO_POINT && point < currentRoute.getCount()) {
            currentRoute.remove(point);

            if (mSaved)
                saveRoute(currentRoute);
            else
                mChanged = true;

            int prevIndex = currentIndex;
            // Keeps the cursor inside the shortened route. Example: with count 3 and cursor 2,
            // deleting point 2 leaves count 2 and cursor min(2, 1) = 1; deleting the only point
            // gives -1, which is NO_POINT.
            currentIndex = Math.min(currentIndex, currentRoute.getCount() - 1);

            eventManager.post(new RoutePointDeleteEvent(currentRoute, point));

            // уведомляем подписчиков об изменении индекса точки маршрута, если он изменился
            if (prevIndex != currentIndex)
                eventManager.post(new RoutePointChangeIndexEvent(currentRoute, prevIndex, currentIndex));
        }
    }

    public ArrayList<Route> getRoutesWithinBoundingBox(BoundingBox bbox) {
        ArrayList<Route> result = new ArrayList<>();
        List<Route> routes = getRoutes();
        for (Route route : routes) {
            if (route.within(bbox)) {
                result.add(route);
            }
        }
        return result;
    }

    /**
     * Возвращает общую длину текущего маршрута
     * @return длина маршрута, м.
     */
    public double getCurrentRouteTotalLength() {
        // Sums Android Location.distanceTo over consecutive point pairs, in meters. For points A,
        // B, C it adds A to B and B to C; fewer than two points give 0.
        double result = 0;
        Location p1 = null;
        Location p2 = null;

        if (currentRoute != null) {
            synchronized (currentRoute.getElements()) {
                for (RouteElement pt : currentRoute.getElements()) {
                    if (p1 == null) {
                        p1 = new Location("xxxx");
                        p1.setLatitude(pt.getLatitude());
                        p1.setLongitude(pt.getLongitude());
                    } else {
                        p2 = new Location("xxxx");
                        p2.setLatitude(pt.getLatitude());
                        p2.setLongitude(pt.getLongitude());
                        result += p1.distanceTo(p2);
                        p1 = p2;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Возвращает длину текущего отрезка текущего маршрута
     * @return длина отрезка в м
     */
    public double getCurrentSegmentLength() {
        // если не загружен маршрут
        if (currentRoute == null)
            return 0;

        // если индекс текущего маршрута выходит за пределы маршрута
        if (currentIndex <= NO_POINT || currentIndex >= currentRoute.getCount())
            return 0;

        int count = currentRoute.getCount();
        int i = currentIndex;
        int i2 = i + 1;
        // The segment runs from the current point to the next one. On the last point the end is
        // clamped to that same point, so the segment is measured from the point to itself.
        i2 = Math.min(count-1, i2);
        double distance = 0;
        synchronized (currentRoute.getElements()) {
            GeoPoint pt1 = currentRoute.getElements().get(currentIndex);
            GeoPoint pt2 = currentRoute.getElements().get(i2);
            distance = GeoUtils.distanceTo(pt1, pt2);
        }
        return distance;
    }
}
