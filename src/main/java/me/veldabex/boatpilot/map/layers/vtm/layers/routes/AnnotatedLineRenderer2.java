/*
 * Builds the render buckets that draw routes on the vector map, with course and distance labels
 * along the segments of the active route. The map calls update, which copies the viewport position
 * and extents into fields that every projection helper below reads, then replaces the bucket list
 * with what makeRoute produces, or with nothing outside map and route-screenshot rendering.
 * makeRoute walks the current route and styles its segments as past, present or future around the
 * route manager's current point. It also builds an underlay list in the sea styles that is placed
 * ahead of the main list, draws the other routes in gray, and adds dashed links between the boat,
 * the map center and route points depending on the mode flags. Boat position arrives from a sensor
 * listener and render mode from a relay, so each frame uses the latest values seen.
 */
package me.veldabex.boatpilot.map.layers.vtm.layers.routes;

import android.content.Context;
import android.content.res.Resources;

import com.jakewharton.rxrelay2.BehaviorRelay;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Constructor;
import java.util.Iterator;
import java.util.Locale;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.common_service.CommonServiceClient;
import me.veldabex.boatpilot.common_service.misc.shared.DataSource;
import me.veldabex.boatpilot.common_service.misc.shared.DefaultSensorEvents;
import me.veldabex.boatpilot.common_service.misc.shared.SensorEvents;
import me.veldabex.boatpilot.core.domain.entity.Route;
import me.veldabex.boatpilot.core.helpers.BucketUtils;
import me.veldabex.boatpilot.core.helpers.GeoUtils;
import me.veldabex.boatpilot.hud2.RouteMode;
import me.veldabex.boatpilot.map.layers.vtm.RenderMode;
import me.veldabex.boatpilot.map.routes.RouteElement;
import me.veldabex.boatpilot.map.routes.RouteManager2;
import me.veldabex.boatpilot.map.utils.PlannedRouteDistanceCallback;

import org.oscim.backend.canvas.Paint;
import org.oscim.core.GeoPoint;
import org.oscim.core.GeometryBuffer;
import org.oscim.core.MapPosition;
import org.oscim.core.MercatorProjection;
import org.oscim.core.Point;
import org.oscim.core.Tile;
import org.oscim.map.Map;
import org.oscim.renderer.BucketRenderer;
import org.oscim.renderer.GLViewport;
import org.oscim.renderer.MapRenderer;
import org.oscim.renderer.bucket.CircleBucket;
import org.oscim.renderer.bucket.LineBucket;
import org.oscim.renderer.bucket.RenderBucket;
import org.oscim.renderer.bucket.TextBucket;
import org.oscim.renderer.bucket.TextItem;
import org.oscim.theme.styles.CircleStyle;
import org.oscim.theme.styles.LineStyle;
import org.oscim.theme.styles.TextStyle;
import org.oscim.utils.FastMath;
import org.oscim.utils.geom.GeometryUtils;
import org.oscim.utils.geom.LineClipper;
import org.oscim.utils.pool.Inlist;

/**
 * Custom renderer for showing multiple routes with azimuths and distances
 */
public class AnnotatedLineRenderer2 extends BucketRenderer {

    private static final int CIRCLE_ANGLE = 360;
    private static final float BALLOON_CORRECTION = 0.13157895F;

    /* pre-allocate for view projection, updated in update()*/
    private final float[] mBox = new float[8];
    /**
     * Scratch position refilled by map.getMapPosition; getLineBucket with the textured flag reads
     * its zoomLevel, so that zoom comes from whichever refill ran last.
     */
    private MapPosition position = new MapPosition();

    private final RouteManager2 routeManager;
    private final Map map;

    /**
     * Receives the straight-line distance in nautical miles from the route's last point to the map
     * center, only while in edit mode.
     */
    private final PlannedRouteDistanceCallback plannedRouteDistanceCallback;
    private final String degSymbol;
    /**
     * Also used as the drop distance of line buckets, both here and in the calls to BucketUtils.
     */
    private final float pointRadius;

    /**
     * Sea styles draw an underlay beneath the current route; their buckets go into a separate list
     * that is placed first, so they render below the colored route.
     */
    private final LineStyle seaLineStyle;
    private final CircleStyle seaCircleStyle;
    private final LineStyle pastLineStyle;
    private final CircleStyle pastCircleStyle;
    private final LineStyle presentLineStyle;
    private final CircleStyle presentCircleStyle;
    private final LineStyle futureLineStyle;
    private final CircleStyle futureCircleStyle;
    private final LineStyle nearestLineStyle;
    private final LineStyle plannedLineStyle;
    private final LineStyle otherLineStyle;
    private final LineStyle boatDirectionLineStyle;
    private final CircleStyle otherCircleStyle;
    private final TextStyle sectionInfoTextStyle;

    /**
     * Null until the first combined location arrives; makeRoute skips distance and boat-link work
     * while it is null.
     */
    private GeoPoint lastBoatLocation;

    /**
     * Only EDIT and SHOW draw routes, unless the render mode is ROUTE_SCREENSHOT; the default NONE
     * draws at most the boat direction line.
     */
    private RouteMode routeMode = RouteMode.NONE;
    /**
     * When set, a dashed line from the boat to the map center is drawn regardless of route mode.
     */
    private boolean navChecked = false;

    /**
     * Read in update to decide whether anything is drawn; updated on the main thread by the relay
     * subscription.
     */
    private RenderMode renderMode = RenderMode.MAP;

    /**
     * Subscribes to render mode, builds every style once from resources, and finally registers the
     * location listener.
     */
    AnnotatedLineRenderer2(Context context, Map map, RouteManager2 routeManager, BehaviorRelay<RenderMode> renderModeBehaviorRelay, PlannedRouteDistanceCallback plannedRouteDistanceCallback) {
        this.routeManager = routeManager;
        this.map = map;
        this.plannedRouteDistanceCallback = plannedRouteDistanceCallback;

        // The subscription is never disposed here, so the renderer stays referenced by the relay
        // for the relay's lifetime.
        renderModeBehaviorRelay.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(r -> this.renderMode = r);

        degSymbol = context.getString(R.string.degree_symbol);

        Resources resources = context.getResources();

        float textSize = resources.getDimension(R.dimen.map_route_label_font_size);

        // getDimensionPixelSize rounds to whole pixels, unlike the text size, which keeps
        // getDimension's fraction.
        float routeLineWidth = resources.getDimensionPixelSize(R.dimen.map_route_line_stroke_width);
        float seaLineWidth = resources.getDimensionPixelSize(R.dimen.map_sea_line_stroke_width);
        int stipple = resources.getDimensionPixelSize(R.dimen.map_route_line_stipple);

        float routePointStrokeWidth = resources.getDimensionPixelSize(R.dimen.map_route_point_stroke_width);
        float seaPointStrokeWidth = resources.getDimensionPixelSize(R.dimen.map_sea_point_stroke_width);
        pointRadius = resources.getDimensionPixelSize(R.dimen.map_route_point_radius);
        float seaPointRadius = resources.getDimensionPixelSize(R.dimen.map_sea_point_radius);

        seaLineStyle = LineStyle.builder()
                .color(resources.getColor(R.color.sea))
                .strokeWidth(seaLineWidth)
                .style(String.valueOf(Paint.Style.STROKE))
                .build();

        seaCircleStyle = CircleStyle.builder()
                .color(resources.getColor(R.color.sea))
                .strokeColor(resources.getColor(R.color.sea))
                .strokeWidth(seaPointStrokeWidth)
                .radius(seaPointRadius)
                .scaleRadius(true)
                .build();

        pastLineStyle = LineStyle.builder()
                .color(resources.getColor(R.color.route_blue))
                .strokeWidth(routeLineWidth)
                .style(String.valueOf(Paint.Style.STROKE))
                .build();

        pastCircleStyle = CircleStyle.builder()
                .color(resources.getColor(R.color.route_white))
                .strokeColor(resources.getColor(R.color.route_blue))
                .strokeWidth(routePointStrokeWidth)
                .radius(pointRadius)
                .scaleRadius(true)
                .build();

        presentLineStyle = LineStyle.builder()
                .color(resources.getColor(R.color.route_cyan))
                .strokeWidth(routeLineWidth)
                .style(String.valueOf(Paint.Style.STROKE))
                .build();

        presentCircleStyle = CircleStyle.builder()
                .color(resources.getColor(R.color.route_black))
                .strokeColor(resources.getColor(R.color.route_cyan))
                .strokeWidth(routePointStrokeWidth)
                .radius(pointRadius)
                .scaleRadius(true)
                .build();

        futureLineStyle = LineStyle.builder()
                .color(resources.getColor(R.color.route_gray_cf))
                .strokeWidth(routeLineWidth)
                .style(String.valueOf(Paint.Style.STROKE))
                .build();

        futureCircleStyle = CircleStyle.builder()
                .color(resources.getColor(R.color.route_black))
                .strokeColor(resources.getColor(R.color.route_gray_e9))
                .strokeWidth(routePointStrokeWidth)
                .radius(pointRadius)
                .scaleRadius(true)
                .build();

        // Dashed line two thirds of the route width, e.g. a width of 6 gives 4; stipple color 0 is
        // fully transparent ARGB, so gaps show the map.
        nearestLineStyle = LineStyle.builder()
                .color(resources.getColor(R.color.route_cyan))
                .strokeWidth(2 * routeLineWidth / 3f)
                .stipple(stipple)
                .stippleColor(0)
                .stippleWidth(2 * routeLineWidth / 3f)
                .fixed(true)
                .build();

        plannedLineStyle = LineStyle.builder()
                .color(resources.getColor(R.color.route_blue))
                .strokeWidth(2 * routeLineWidth / 3f)
                .stipple(stipple)
                .stippleColor(0)
                .stippleWidth(2 * routeLineWidth / 3f)
                .fixed(true)
                .build();

        otherLineStyle = LineStyle.builder()
                .color(resources.getColor(R.color.route_gray_8080))
                .strokeWidth(routeLineWidth)
                .style(String.valueOf(Paint.Style.STROKE))
                .build();

        // Same dash pattern as the nearest line but with half the stipple length, giving shorter
        // dashes.
        boatDirectionLineStyle = LineStyle.builder()
                .color(resources.getColor(R.color.boat_direction_line))
                .strokeWidth(2 * routeLineWidth / 3f)
                .stipple(stipple / 2)
                .stippleColor(0)
                .stippleWidth(2 * routeLineWidth / 3f)
                .style(String.valueOf(Paint.Style.STROKE))
                .build();

        otherCircleStyle = CircleStyle.builder()
                .color(resources.getColor(R.color.route_black))
                .strokeColor(resources.getColor(R.color.route_gray_8080))
                .strokeWidth(routePointStrokeWidth)
                .radius(pointRadius)
                .scaleRadius(true)
                .build();

        // Opaque black text used for every segment label.
        sectionInfoTextStyle = TextStyle.builder()
                .fontSize(textSize)
                .color(0xff000000)
                .build();

        // Field initializers run before the constructor body, so sensorEvents is already assigned
        // when it is registered here.
        CommonServiceClient.getInstance().addSensorEventsListener(sensorEvents, true);
    }

    /**
     * Only the combined location callback is overridden; every other event keeps the default
     * behavior.
     */
    private final SensorEvents sensorEvents = new DefaultSensorEvents() {
        @Override
        public void onCombinedLocation(int accuracy, double latitude, double longitude, DataSource source) {
            // GeoPoint's int constructor takes microdegrees; a latitude of 59.3293 becomes
            // 59329300, and the cast truncates toward zero.
            lastBoatLocation = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
        }
    };


    @Override
    public void update(GLViewport v) {

        // Every projection helper measures pixels relative to this copy of the frame's position,
        // so it must be refreshed before makeRoute runs.
        mMapPosition.copy(v.pos);

        // Fills mBox with the four screen corners in pixels relative to the center, widened by
        // half a tile, used for point-in-polygon visibility tests.
        map.viewport().getMapExtents(mBox, Tile.SIZE / 2);

        // Any mode other than MAP or ROUTE_SCREENSHOT clears all buckets, hiding routes and the
        // boat direction line alike.
        if (renderMode != RenderMode.MAP && renderMode != RenderMode.ROUTE_SCREENSHOT) {
            buckets.set(null);
        } else {
            buckets.set(makeRoute());
        }

        /* update and compile layers */
        buckets.prepare();

        // Uploads the prepared buckets; it must follow prepare so the new geometry is the one
        // drawn.
        compile();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Takes effect on the next frame, since makeRoute reads the mode each time.
     */
    void setRouteMode(RouteMode routeMode) {
        this.routeMode = routeMode;
    }

    public boolean isEdit() {
        return this.routeMode == RouteMode.EDIT;
    }

    public void setNavChecked(boolean navChecked) {
        this.navChecked = navChecked;
    }

    /**
     * Rebuilds every bucket from scratch each frame and returns the sea underlay list followed by
     * the main list; any exception while drawing the current route is swallowed, keeping whatever
     * was appended before it.
     */
    private RenderBucket makeRoute() {

        RenderBucket b = null;
        RenderBucket seaBucket = null;


        // Route screenshots draw the current route even when the route mode would hide it.
        if (routeMode == RouteMode.EDIT || routeMode == RouteMode.SHOW || renderMode == RenderMode.ROUTE_SCREENSHOT) {
            Route currentRoute = routeManager.getCurrentRoute();
            // A current point index of -1 means no active point, and then the current route is not
            // drawn, though other routes still are.
            if (currentRoute != null && routeManager.getCurrentPointIndex() != -1) {
                // Locks the element list for the whole walk so its iterator and the index lookups
                // see one consistent list.
                synchronized (currentRoute.getElements()) {
                    try {
                        int currentPointIndex = routeManager.getCurrentPointIndex();
                        // An index outside the list leaves presentElement null, so no segment gets
                        // the present style.
                        RouteElement presentElement = currentPointIndex >= 0 && currentPointIndex < currentRoute.getElements().size()
                                ? currentRoute.getElements().get(currentPointIndex) : null;
                        GeoPoint prevElement = null;
                        RouteElement nearestNeighbor = null;
                        double minDistance = Double.MAX_VALUE;

                        Iterator<RouteElement> iterator = currentRoute.getElements().iterator();
                        int elementIndex = 0;
                        // Index 3 is past styling that never advances, so in edit mode and route
                        // screenshots the whole route draws in one style.
                        if (routeMode == RouteMode.EDIT || renderMode == RenderMode.ROUTE_SCREENSHOT) {
                            elementIndex = 3;
                        }
                        // Indexed by elementIndex: 0 past, 1 present, 2 future, and 3 a repeat of
                        // past used as the fixed style.
                        LineStyle[] lineStyles = new LineStyle[]{pastLineStyle, presentLineStyle, futureLineStyle, pastLineStyle};
                        CircleStyle[] circleStyles = new CircleStyle[]{pastCircleStyle, presentCircleStyle, futureCircleStyle, pastCircleStyle};

                        // Each step draws the segment ending at the new element plus the circle at
                        // its start; the final circle is added once the iterator is exhausted.
                        while (true) {
                            if (!iterator.hasNext()) {
                                // Only the last point needs its own circle here; with an empty
                                // route prevElement stays null and nothing is drawn.
                                if (prevElement != null) {
                                    // last point
                                    seaBucket = Inlist.appendList(seaBucket, getCircleBucket(prevElement, seaCircleStyle));
                                    b = Inlist.appendList(b, getCircleBucket(prevElement, circleStyles[elementIndex]));
                                }
                                break;
                            }

                            RouteElement element = iterator.next();

                            // calculateDistance reads lastBoatLocation, so it is skipped until a
                            // fix has arrived.
                            if (routeMode != RouteMode.EDIT && lastBoatLocation != null) {
                                double dist = calculateDistance(element);
                                if (nearestNeighbor == null || minDistance > dist) {
                                    nearestNeighbor = element;
                                    minDistance = dist;
                                }
                            }

                            boolean currentPoint = false;

                            // Trace for A, B, C, D with B present: A to B stays past, B matches so
                            // B to C and B's circle are present, index 1 then advances so C to D
                            // and later circles are future.
                            if (prevElement != null) {
                                if (elementIndex < 3) {
                                    // The match uses compareTo, so an earlier element with the
                                    // same coordinates as the present one triggers the switch
                                    // first.
                                    currentPoint = (presentElement != null && prevElement.compareTo(presentElement) == 0) || elementIndex == 1;
                                    if (currentPoint) {
                                        elementIndex++;
                                    }
                                }
                                // getLine attaches a label bucket to the line, so labels are built
                                // for the underlay as well as for the colored line.
                                seaBucket = Inlist.appendList(seaBucket, getLine(prevElement, element, seaLineStyle));
                                seaBucket = Inlist.appendList(seaBucket, getCircleBucket(prevElement, seaCircleStyle));
                                b = Inlist.appendList(b, getLine(prevElement, element, lineStyles[elementIndex]));
                                b = Inlist.appendList(b, getCircleBucket(prevElement, circleStyles[elementIndex]));
                            }

                            prevElement = element;
                        }

                        // Outside edit mode the boat is linked to the route's present element; in
                        // edit mode the destination is linked to the map center instead.
                        if (routeMode != RouteMode.EDIT) {
                            // current boat position to present element
                            if (presentElement != null && lastBoatLocation != null && renderMode != RenderMode.ROUTE_SCREENSHOT && renderMode != RenderMode.TRACK_SCREENSHOT) {
                                seaBucket = Inlist.appendList(seaBucket, BucketUtils.getLineBucket(mMapPosition, lastBoatLocation, presentElement, seaLineStyle, pointRadius, true));
                                b = Inlist.appendList(b, BucketUtils.getLineBucket(mMapPosition, lastBoatLocation, presentElement, nearestLineStyle, pointRadius, true));
                            }
                        } else {
                            // map center to last element (destination)
                            RouteElement lastElement = routeManager.getCurrentRoute().getElements().get(routeManager.getLastPointIndex());
                            // get on the list throws on a bad index rather than returning null;
                            // such an exception ends in the outer catch.
                            if (lastElement != null) {
                                GeoPoint lastBoatPoint = new GeoPoint(lastElement.getLatitude(), lastElement.getLongitude());
                                GeoPoint boatPoint = map.getMapPosition().getGeoPoint();

                                if (boatPoint != null) {
                                    // The new line is prepended rather than appended, so it draws
                                    // below the route segments in each list.
                                    seaBucket = Inlist.appendList(BucketUtils.getLineBucket(mMapPosition, lastBoatPoint, boatPoint, seaLineStyle, pointRadius, true), seaBucket);
                                    b = Inlist.appendList(BucketUtils.getLineBucket(mMapPosition, lastBoatPoint, boatPoint, plannedLineStyle, pointRadius, true), b);
                                    try {
                                        // A failure computing or reporting the distance is ignored
                                        // so the planned line is still drawn.
                                        double distanceNm = GeoUtils.toNm(lastBoatPoint.sphericalDistance(boatPoint));
                                        plannedRouteDistanceCallback.setPlannedDistance(distanceNm);
                                    } catch (Exception ign) {
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                    }
                }
            }

            // now handle other routes
            for (Route route : routeManager.getRoutes()) {
                // Compares by id, so the current route is drawn only once, in the styled pass
                // above.
                if (currentRoute != null && route.getId().equals(currentRoute.getId())) {
                    continue;
                }
                // Other routes get plain gray lines and circles without labels or a sea underlay.
                synchronized (route.getElements()) {
                    RouteElement prevElement = null;
                    for (RouteElement element : route.getElements()) {
                        if (prevElement == null) {
                            prevElement = element;
                        } else {
                            b = Inlist.appendList(b, getLineBucket(prevElement, element, otherLineStyle));
                            b = Inlist.appendList(b, getCircleBucket(prevElement, otherCircleStyle));
                            prevElement = element;
                        }
                    }
                    // Adds the final point's circle; a route with one element draws just that
                    // circle, and an empty one draws nothing.
                    if (prevElement != null) {
                        b = Inlist.appendList(b, getCircleBucket(prevElement, otherCircleStyle));
                    }
                }

            }
        }

        // isNullGeopoint decides whether a boat position is usable before linking it to the map
        // center.
        if (navChecked && !GeoUtils.isNullGeopoint(lastBoatLocation)) {
            // current boat position to map center
            b = Inlist.appendList(b, BucketUtils.getLineBucket(mMapPosition, lastBoatLocation, mMapPosition.getGeoPoint(), boatDirectionLineStyle, true));
        }

        // The sea list comes first, so its buckets render beneath the main list.
        return Inlist.appendList(seaBucket, b);
    }


    /**
     * Returns the line bucket with the label, when one fits and is visible, chained as its next
     * bucket.
     */
    private RenderBucket getLine(GeoPoint prevPoint, GeoPoint currPoint, LineStyle lineStyle) {
        LineBucket lineBucket = getLineBucket(prevPoint, currPoint, lineStyle);

        TextBucket textBucket = getLabelBucket(prevPoint, currPoint, true);
        if (textBucket != null) {
            lineBucket.next = textBucket;
        }

        return lineBucket;
    }

    /**
     * Calculates the course from fromPoint to toPoint in degrees
     */
    private float calculateCourseDeg(GeoPoint fromPoint, GeoPoint toPoint) {
        // bearingTo can return negative or wrapped values, so the result is normalized into 0 to
        // 360.
        return normalizeDeg((float) fromPoint.bearingTo(toPoint));
    }

    /**
     * Requires lastBoatLocation to be non-null; returns nautical miles.
     */
    private double calculateDistance(GeoPoint location) {
        return GeoUtils.toNm(lastBoatLocation.sphericalDistance(location));
    }

    /**
     * Returns null when the point lies outside the widened view, so off-screen circles are
     * dropped.
     */
    private CircleBucket getCircleBucket(GeoPoint location, CircleStyle circleStyle) {

        CircleBucket cb = new CircleBucket(0);
        cb.circle = circleStyle;

        // Projects to Mercator coordinates; subtracting the map center and multiplying by the
        // pixel scale gives pixel offsets from the screen center.
        Point p = MercatorProjection.project(location, null);
        double mx = mMapPosition.x;
        double my = mMapPosition.y;
        double scale = Tile.SIZE * mMapPosition.scale;
        // flip is half the world width in pixels; if scale is 1024 then flip is 512, and an x of
        // 700 wraps to 700 - 1024 = -324, the nearer copy across the dateline.
        long flip = (long) scale >> 1;

        int x = (int) ((p.x - mx) * scale);
        if (x > flip)
            x -= flip << 1;
        else if (x < -flip)
            x += flip << 1;

        int y = (int) ((p.y - my) * scale);
        // TODO maby adjust bounding box by circle size
        if (!GeometryUtils.pointInPoly(x, y, mBox, 8, 0)) {
            return null;
        }

        // Refreshes the shared scratch position that the textured line builder reads its zoom
        // from.
        map.getMapPosition(position);

        float sx = x;
        float sy = y;

        // A single-point geometry at the pixel offset is what the circle bucket needs to place one
        // circle.
        GeometryBuffer gb = new GeometryBuffer();
        gb.type = GeometryBuffer.GeometryType.POINT;
        gb.addPoint(sx, sy);

        cb.addCircle(gb);

        return cb;
    }

    /**
     * Delegates to BucketUtils with the shared frame position and pointRadius as drop distance,
     * without a texture.
     */
    private LineBucket getLineBucket(GeoPoint prevPoint, GeoPoint currPoint, LineStyle lineStyle) {
        return BucketUtils.getLineBucket(mMapPosition, prevPoint, currPoint, lineStyle, pointRadius, false);
    }


    /**
     * Builds one segment as a clipped, dateline-aware line in pixels relative to the map center,
     * trying a textured bucket first when asked.
     */
    private LineBucket getLineBucket(GeoPoint prevPoint, GeoPoint currPoint, LineStyle lineStyle, boolean textured) {
        LineBucket ll = null;

        if (textured) {
            try {
                // The textured bucket is created by reflection with setAccessible; any failure
                // leaves ll null and falls back to a plain LineBucket.
                Class<?> clazz = Class.forName("org.oscim.renderer.bucket.LineTexBucket");
                Constructor<?> ctor = clazz.getDeclaredConstructor(int.class);
                ctor.setAccessible(true);
                ll = (LineBucket) ctor.newInstance(0);
            } catch (Exception e) {
            }
        }

        if (ll == null) {
            ll = new LineBucket(0);
        }

        ll.line = lineStyle;
        ll.setDropDistance(pointRadius);

        double[] points = new double[4];
        MercatorProjection.project(prevPoint, points, 0);
        MercatorProjection.project(currPoint, points, 1);

        // The zoom comes from the scratch position before the refresh below, so it reflects the
        // previous getMapPosition call.
        int zoomLevel = position.zoomLevel;
        position.scale = 1 << zoomLevel;

        double mx = mMapPosition.x;
        double my = mMapPosition.y;

        double scale = Tile.SIZE * mMapPosition.scale;
        float[] mPoints = new float[4];

        map.getMapPosition(position);

        // Half the world width in pixels at that integer zoom, used to wrap x like the flip in
        // getCircleBucket.
        int flip = Tile.SIZE << (zoomLevel - 1);

        int px = (int) ((points[0] - mx) * scale);
        int py = (int) ((points[1] - my) * scale);

        // Records which way the first point was wrapped; a different wrap for the next point means
        // the segment crosses the dateline.
        int frst = 0;
        if (px > flip) {
            px -= flip << 1;
            frst = -1;
        } else if (px < -flip) {
            px += flip << 1;
            frst = +1;
        }

        // Clip bounds chosen so that any coordinate times COORD_SCALE stays within
        // Short.MAX_VALUE.
        int sz = (int) (Short.MAX_VALUE / MapRenderer.COORD_SCALE);
        int outcode;
        int lastOut;
        LineClipper lineClipper = new LineClipper(-sz, -sz, sz, sz);
        lineClipper.clipStart(px, py);

        // last point kept in the line
        int x1 = px;
        int y1 = py;

        float[] line = null;

        // mPoints holds the run of kept vertices; pos counts floats written, so pos above 2 means
        // at least two points.
        int pos = addPoint(mPoints, px, py);

        // With only two projected points this loop runs once, for the second point.
        for (int j = 2; j < 4; j = j + 2) {

            px = (int) ((points[j] - mx) * scale);
            py = (int) ((points[j + 1] - my) * scale);

            int sec = 0;

            if (px > flip) {
                px -= flip << 1;
                sec = -1;
            } else if (px < -flip) {
                px += flip << 1;
                sec = +1;
            }

            // On a dateline crossing the current run is ended and a new one starts from this
            // point; with two endpoints the first run holds one point, so nothing is added for it.
            if (frst != sec) {
                if (pos > 2)
                    ll.addLine(mPoints, pos, false);

                lineClipper.clipStart(px, py);
                pos = addPoint(mPoints, px, py);
                frst = sec;
                continue;
            }

            // Zero means the point stayed inside the clip box; nonzero means it left the box or
            // the segment crosses its edge.
            outcode = lineClipper.clipNext(px, py);
            if (outcode != 0) {
                if (pos > 2) {
                    ll.addLine(mPoints, pos, false);
                }
                // For -1 the clipper supplies the clipped segment as four values, which is added
                // as its own line.
                if (outcode == -1) {
                    line = lineClipper.getLine(line, 0);
                    ll.addLine(line, 4, false);
                    x1 = px;
                    y1 = py;
                }

                // Starts a new run; if the previous point was also outside, no run is seeded,
                // otherwise it restarts from the last kept point.
                pos = 0;
                lastOut = lineClipper.getPrevOutcode();

                if (lastOut != 0)
                    continue;

                mPoints[pos++] = x1;
                mPoints[pos++] = y1;

            } else {
                if (pos == 0 || FastMath.absMaxCmp(px - x1,
                        py - y1,
                        3)) {
                    // skip vertices less than 3 pixels apart in x and y direction
                    mPoints[pos++] = px;
                    mPoints[pos++] = py;
                    x1 = px;
                    y1 = py;
                }
            }

        }

        // When the run kept fewer than two points, the first point is repeated so the bucket still
        // gets a two-point line.
        if (pos > 2) {
            ll.addLine(mPoints, pos, false);
        } else {
            /* point in polygon check expects at least two points */
            mPoints[2] = mPoints[0];
            mPoints[3] = mPoints[1];
            ll.addLine(mPoints, 4, false);
        }

        return ll;
    }

    /**
     * Always writes at the start of the array, so it both resets the run and returns 2 as the new
     * length.
     */
    private int addPoint(float[] linePoints, int x, int y) {
        int pos = 0;
        linePoints[pos++] = x;
        linePoints[pos++] = y;
        return pos;
    }

    /**
     * Builds TextBucket with heading and distance
     */
    private TextBucket getLabelBucket(GeoPoint fromPoint, GeoPoint toPoint, boolean labelAbove) {

        // Offset in meters shrinks as scale grows so its screen distance stays fixed: at scale
        // 1024 it is about 1172 m, at 16384 about 73 m.
        float offset = 1.2E6f / (float) mMapPosition.scale;
        double distance = GeoUtils.toNm(fromPoint.sphericalDistance(toPoint));
        // A bearing 90 degrees left of travel places the label on the left of the segment; false
        // would place it on the right.
        float deviation = labelAbove ? -90 : 90;

        float gcHeading = (float) fromPoint.bearingTo(toPoint);
        float heading = normalizeDeg(gcHeading + deviation);
        // Shifting both endpoints by the same offset gives a parallel baseline; its midpoint
        // anchors the text.
        GeoPoint p1 = fromPoint.destinationPoint(offset, heading);
        GeoPoint p2 = toPoint.destinationPoint(offset, heading);
        GeoPoint p0 = GeoUtils.middleOf(p1, p2);

        Point w0 = MercatorProjection.project(p0, null);
        Point w1 = MercatorProjection.project(p1, null);
        Point w2 = MercatorProjection.project(p2, null);

        // Forward and reverse courses are computed separately; on a great circle they need not
        // differ by exactly 180 degrees.
        float heading1 = calculateCourseDeg(fromPoint, toPoint);
        float heading2 = calculateCourseDeg(toPoint, fromPoint);

        // Course as seen on the rotated map, used to pick the text direction so labels do not read
        // upside down.
        double mapRotation = normalizeDeg(map.getMapPosition().bearing + heading1);

        double mx = mMapPosition.x;
        double my = mMapPosition.y;
        double scale = Tile.SIZE * mMapPosition.scale;
        // Each label point is wrapped across the dateline the same way as in getCircleBucket.
        long flip = (long) scale >> 1;

        int x0 = (int) ((w0.x - mx) * scale);
        if (x0 > flip)
            x0 -= flip << 1;
        else if (x0 < -flip)
            x0 += flip << 1;
        int y0 = (int) ((w0.y - my) * scale);

        int x1 = (int) ((w1.x - mx) * scale);
        if (x1 > flip)
            x1 -= flip << 1;
        else if (x1 < -flip)
            x1 += flip << 1;
        int y1 = (int) ((w1.y - my) * scale);

        int x2 = (int) ((w2.x - mx) * scale);
        if (x2 > flip)
            x2 -= flip << 1;
        else if (x2 < -flip)
            x2 += flip << 1;
        int y2 = (int) ((w2.y - my) * scale);

        // check if the middle or an end point of the label is visible
        if (!GeometryUtils.pointInPoly(x0, y0, mBox, 8, 0) &&
                !GeometryUtils.pointInPoly(x1, y1, mBox, 8, 0) &&
                !GeometryUtils.pointInPoly(x2, y2, mBox, 8, 0)) {
            return null;
        }

        // Full form, e.g. a 45 degree course over 2.34 nm gives 45° 2.3 nm 225°, with three spaces
        // between parts.
        String labelText = String.format(Locale.getDefault(), "%.0f%s   %.1f nm   %.0f%s", heading1, degSymbol, distance, heading2, degSymbol);

        TextBucket tb = getBucketWithText(labelText, x0, y0, x1, y1, x2, y2, mapRotation);
        // Mercator distance times the pixel scale gives the baseline length in pixels, compared
        // with the measured text width.
        double textSectionLength = (w1.distance(w2)) * scale;
        // Falls back to course and distance, then distance alone, and returns null if even that is
        // wider than the baseline.
        if (textSectionLength < tb.labels.width) {
            labelText = String.format(Locale.getDefault(), "%.0f%s   %.1f nm", heading1, degSymbol, distance);
            tb = getBucketWithText(labelText, x0, y0, x1, y1, x2, y2, mapRotation);
            if (textSectionLength < tb.labels.width) {
                labelText = String.format(Locale.getDefault(), "%.1f nm", distance);
                tb = getBucketWithText(labelText, x0, y0, x1, y1, x2, y2, mapRotation);
                if (textSectionLength < tb.labels.width) {
                    tb = null;
                }
            }
        }

        return tb;
    }

    /**
     * Wraps one text item in a new bucket; the baseline end points set the text direction.
     */
    private TextBucket getBucketWithText(String labelText, int x0, int y0, int x1, int y1, int x2, int y2, double mapRotation) {
        TextBucket tb = new TextBucket();
        tb.clear();

        // Items come from the shared TextItem pool rather than being allocated fresh.
        TextItem ti = TextItem.pool.get();
        ti.set(x0, y0, labelText, sectionInfoTextStyle);

        // Below 180 the text runs from the first to the second shifted endpoint; otherwise the
        // ends are swapped so it reads the other way.
        if (mapRotation < 180) {
            ti.x1 = x1;
            ti.y1 = y1;
            ti.x2 = x2;
            ti.y2 = y2;
        } else {
            ti.x1 = x2;
            ti.y1 = y2;
            ti.x2 = x1;
            ti.y2 = y1;
        }

        tb.addText(ti);

        return tb;
    }

    /**
     * Flips the coordinate on dateline crossing.
     */
    private int flipx(int x, long flip) {

        // Same wrap as the inline flips: values beyond half the world width move by one world
        // width toward zero.
        if (x > flip)
            x -= flip << 1;
        else if (x < -flip)
            x += flip << 1;

        return x;
    }

    /**
     * Maps any angle into 0 inclusive to 360 exclusive, e.g. -30 becomes 330, 370 becomes 10 and
     * 360 becomes 0.
     */
    public static float normalizeDeg(float angle) {
        // Java's remainder keeps the sign of the dividend, so negative inputs need the added 360.
        float x = angle % 360;
        return x < 0 ? x + 360 : x;
    }
}
