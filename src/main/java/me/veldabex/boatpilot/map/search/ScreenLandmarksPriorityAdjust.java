/*
 * Ranks the landmarks on screen by distance from the map centre and hands that order to the
 * landmark DAO. make reads the current bounding box and does nothing when it equals the box from
 * the previous call. Otherwise it loads the landmarks of the listed types inside the box, sorts
 * them nearest first and passes the sorted id and distance pairs to markVisibleOrder.
 */
package me.veldabex.boatpilot.map.search;

import android.database.DatabaseUtils;
import android.util.Log;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.core.domain.dao.LandmarkDao;
import me.veldabex.boatpilot.core.domain.entity.Landmark;

import org.oscim.core.BoundingBox;
import org.oscim.core.GeoPoint;
import org.oscim.map.Map;

public class ScreenLandmarksPriorityAdjust {

    private final Map map;
    private final LandmarkDao landmarkDao;
    /**
     * Only landmarks with these type names are ranked.
     */
    final List<String> LANDMARK_TYPES = Arrays.asList(
            "SEAARE",
            "LNDRGN",
            "LNDARE",
            "HRBFAC",
            "HARBRM",
            "UNKNOWN",
            "SMCFAC"
    );
    private BoundingBox lastBox = null;

    public ScreenLandmarksPriorityAdjust(Map map, LandmarkDao landmarkDao) {
        this.map = map;
        this.landmarkDao = landmarkDao;
    }

    public void make() {
        BoundingBox bb = map.getBoundingBox(0);
        if (!bb.equals(lastBox)) {
            // Recorded before querying, so a failed or empty query for this box is not repeated
            // until the box changes.
            lastBox = bb;
            List<Landmark> landmarks = Boatpilot.applicationComponent().landmarks().getLandmarks(bb, LANDMARK_TYPES);
            Log.d("app", "ScreenLandmarksPriorityAdjust bb = " + bb + ", count = " + (landmarks == null ? "0" : landmarks.size()));

            if (landmarks != null) {
                // Calculate distance from the screen center
                GeoPoint screenCenter = map.getMapPosition().getGeoPoint();
                ArrayList<DistToPriority> dists = new ArrayList<>();
                for (Landmark l : landmarks) {
                    double distance = screenCenter.distance(l.getLocation());
                    dists.add(new DistToPriority(l.getId(), distance));
                }
                // Ascending, so landmarks 0.2 and 0.5 from the centre are passed in that order.
                Collections.sort(dists, (p1, p2) -> Double.compare(p1.distance, p2.distance));

                StringBuilder ids = new StringBuilder();
                for (DistToPriority d : dists) {
                    if (ids.length() > 0) {
                        ids.append(",");
                    }
                    ids.append(DatabaseUtils.sqlEscapeString(d.id));
                }
                // Update
                try {
                    // A database failure is only logged; the box is still remembered.
                    landmarkDao.markVisibleOrder(dists);
                } catch (SQLException e) {
                    Log.d("app", "ScreenLandmarksPriorityAdjust.make()", e);
                }
            }
        } else {
            Log.d("app", "ScreenLandmarksPriorityAdjust no changes");
        }
    }
}
