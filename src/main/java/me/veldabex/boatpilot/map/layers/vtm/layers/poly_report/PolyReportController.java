/*
 * Holds the editable polygon as a vertex list plus a selected index, and serves both map layers
 * through PolygonSource. Each edit method changes the list or the selection, saves a JSON snapshot
 * to preferences on a background thread and redraws the polygon layer. Adding, removing and
 * clearing also post a PolyReportEvent with the current validity. setRouteMode enables both layers
 * only in POLY mode and clears the points when any other mode is set. Because the list is a
 * CopyOnWriteArrayList, a reader iterating it sees a fixed snapshot even while edits run.
 */
package me.veldabex.boatpilot.map.layers.vtm.layers.poly_report;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.hud2.RouteMode;

import org.oscim.core.GeoPoint;
import org.oscim.map.Map;
import org.oscim.utils.geom.GeomBuilder;

public class PolyReportController implements PolygonSource {
    private final CopyOnWriteArrayList<GeoPoint> points = new CopyOnWriteArrayList<>();

    private int selectedPoint = -1;

    private boolean mChanged = true;

    private final Object saveLock = new Object();
    private long saveSeq;
    private long savedSeq;

    private final Map map;
    private final PolyControlsLayer controlsLayer;
    private final PolygonLayer polygonLayer;

    public PolyReportController(Map map, PolyControlsLayer controlsLayer, PolygonLayer polygonLayer) {
        this.map = map;
        this.controlsLayer = controlsLayer;
        this.polygonLayer = polygonLayer;

        controlsLayer.setPolygonSource(this);
        controlsLayer.setEnabled(false);

        polygonLayer.setPolygonSource(this);
        polygonLayer.setEnabled(false);
    }

    public void setRouteMode(RouteMode mode) {
        controlsLayer.setEnabled(mode == RouteMode.POLY);
        polygonLayer.setEnabled(mode == RouteMode.POLY);

        if (mode == RouteMode.POLY) {
            polygonLayer.redraw();
            // Entering POLY mode posts the current validity right away, before any edit.
            Boatpilot.applicationComponent().bus().post(new PolyReportEvent(this.isValidPolygon()));
        } else {
            this.clearPoints();
        }
    }

    @Override
    public List<GeoPoint> getPoints() {
        return points;
    }

    @Override
    public int getSelectedPoint() {
        // Clamps the selection to the range [-1, size-1]. A selection of 5 with 3 points reads as
        // 2, and any value on an empty list reads as -1, so a result other than -1 is always a
        // valid index.
        return Math.max(Math.min(selectedPoint, points.size() - 1), -1);
    }


    @Override
    public boolean isChanged() {
        return mChanged;
    }

    /**
     * Inserts after the selection and selects the new point. With [A, B, C] and selection 0,
     * adding D gives [A, D, B, C] with selection 1. With no selection the point is appended and
     * becomes the selection.
     */
    public void addPoint(GeoPoint geoPoint) {
        try {
            if (selectedPoint > -1) {
                points.add(++selectedPoint, geoPoint);
            } else {
                points.add(geoPoint);
                selectedPoint = points.size() - 1;
            }
        } catch (Exception e) {
        }

        boolean isValid = isValidPolygon();

        // Fewer than three points count as invalid but still get the click effect; only an outline
        // of three or more points that fails the check plays the error effect.
        if (points.size() >= 3 && (!isValid)) {
            Boatpilot.applicationComponent().effects().onError();
        } else {
            Boatpilot.applicationComponent().effects().onClick();
        }

        saveState();
        redrawAll();
        Boatpilot.applicationComponent().bus().post(new PolyReportEvent(isValid));
    }

    /**
     * Requires more than two points. The vertices are added as (longitude, latitude), and the
     * polygon built from them must be simple, so an outline whose edges cross returns false.
     */
    public boolean isValidPolygon() {

        boolean isSimple = false;

        if (points.size() > 2) {
            GeomBuilder builder = new GeomBuilder();
            for (GeoPoint point : points) {
                builder.point(point.getLongitude(), point.getLatitude());
            }

            isSimple = builder.toPolygon().isSimple();
        }

        return isSimple;
    }

    public void removePoint() {
        if (!points.isEmpty()) {
            int index = Math.min(Math.max(0, selectedPoint), points.size() - 1);

            points.remove(index);

            // The selection keeps its index, clamped to the new last point. Removing C from [A, B,
            // C] at selection 2 leaves selection 1 (B). Emptying the list resets it to -1, and
            // with no selection the first point is removed.
            selectedPoint = points.isEmpty() ? -1 : Math.min(Math.max(0, selectedPoint), points.size() - 1);

            saveState();
            redrawAll();
            Boatpilot.applicationComponent().bus().post(new PolyReportEvent(isValidPolygon()));
        }
    }

    /**
     * Advances the selection and wraps from the last point to 0; with no selection (-1) it moves
     * to 0. No event is posted because the points do not change.
     */
    public void nextPoint() {
        if (!points.isEmpty()) {
            if (++selectedPoint >= points.size()) {
                selectedPoint = 0;
            }

            saveState();
            redrawAll();
        }
    }

    public void previousPoint() {
        if (!points.isEmpty()) {

            // From 0 the selection wraps to the last point, and with no selection (-1) it also
            // moves to the last point.
            if (--selectedPoint < 0) {
                selectedPoint = points.size() - 1;
            }

            saveState();
            redrawAll();
        }
    }

    public void clearPoints() {
        points.clear();

        selectedPoint = -1;

        saveState();
        redrawAll();

        Boatpilot.applicationComponent().bus().post(new PolyReportEvent(isValidPolygon()));
    }

    /**
     * Only the polygon layer is redrawn here; the controls renderer rebuilds its buckets on each
     * update call.
     */
    private void redrawAll() {
        polygonLayer.redraw();
    }

    /**
     * Writes the points and selected index as JSON to preferences on a new thread each call; the
     * snapshot is taken on the calling thread and an older snapshot never overwrites a newer one.
     */
    private void saveState() {
        JsonObject root = new JsonObject();

        JsonArray pointsArray = new JsonArray();

        for (GeoPoint point : points) {
            JsonObject obj = new JsonObject();
            obj.addProperty("lat", point.getLatitude());
            obj.addProperty("lon", point.getLongitude());
            pointsArray.add(obj);
        }

        root.add("points", pointsArray);

        root.addProperty("selected", selectedPoint);

        // Sequence numbers follow call order. If saves 5 and 6 run their threads out of order and
        // 6 writes first, save 5 finds 5 < 6 and skips, so preferences keep the newer snapshot.
        final long seq = ++saveSeq;
        new Thread(() -> {
            synchronized (saveLock) {
                if (seq < savedSeq) {
                    return;
                }
                savedSeq = seq;
                // Stored under poly_report as an object with a points array of lat/lon objects and
                // a selected index. commit writes synchronously while saveLock is held, so
                // concurrent saves run one after another.
                Boatpilot.applicationComponent().preferences().edit().putString("poly_report", root.toString()).commit();
            }
        }).start();
    }
}
