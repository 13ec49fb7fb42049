/*
 * Builds a read-only summary of a Route with one RoutePoint per vertex, each holding the distance
 * and bearings to the next vertex, plus the total and average leg length in nautical miles.
 * fillInfoPanel writes the title, date, total and leg count into an existing panel layout. It then
 * fills the panel's point list by turning each RoutePoint into a numbered RoutePointItem for
 * RoutePointsAdapter.
 */
package me.veldabex.boatpilot.map.sidebar.routes2;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.core.domain.entity.Route;
import me.veldabex.boatpilot.core.helpers.GeoUtils;

import org.oscim.core.GeoPoint;

public class RouteInfo {
    public final Route route;
    public final String title;
    public final Date createDate;
    public final int  routePointsCount;
    public final RoutePoint[] routePoints;
    public final double totalRouteLength;
    public final double averageSegmentLength;

    public RouteInfo(Route route) {
        this.route = route;
        this.title = route.title;
        this.createDate = route.date;
        this.routePointsCount = route.getCount();
        this.routePoints = new RoutePoint[routePointsCount];
        double totalLength = 0.0;
        for (int i = 0; i < routePointsCount; i++) {
            GeoPoint location = route.getElements().get(i);
            // The final vertex has no successor, so it gets null and a zero-length leg, and
            // summing over all points adds exactly the N-1 real legs.
            GeoPoint locationNext = (i + 1 < routePointsCount) ? route.getElements().get(i+1) : null;
            routePoints[i] = new RoutePoint(location, locationNext);
            totalLength += routePoints[i].segmentLength;
        }
        totalRouteLength = totalLength;
        // Example: three points with legs of 1.0 and 2.0 nm give a total of 3.0 and an average of
        // 3.0 / 2 = 1.5. With zero or one point the average is 0 instead of a division by zero.
        averageSegmentLength = routePointsCount > 1 ? totalRouteLength / (routePointsCount - 1) : 0;
    }

    public void fillInfoPanel(LinearLayout llInfoView) {
        String sNm = llInfoView.getContext().getString(R.string.nautical_mile);

        TextView tvRouteName = llInfoView.findViewById(R.id.tvRouteName);
        tvRouteName.setText(this.title);


        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy");
        TextView tvRouteDate = llInfoView.findViewById(R.id.tvRouteDate);
        tvRouteDate.setText(sdf.format(createDate));


        TextView tvTotalLength = llInfoView.findViewById(R.id.tvTotalLength);
        tvTotalLength.setText(String.format("%.1f %s", totalRouteLength, sNm));

        TextView tvTotalSegments = llInfoView.findViewById(R.id.tvTotalSegments);
        // The leg count is one less than the number of points, because the last point starts no
        // leg.
        tvTotalSegments.setText(""+(routePoints.length - 1));


        ArrayList<RoutePointItem> points = new ArrayList<>();
        for (int i = 0; i < routePointsCount; i++) {
            RoutePoint p = routePoints[i];
            // Points are numbered from 1, and isLast marks the final one so the adapter picks the
            // shorter layout without course fields.
            points.add(new RoutePointItem(i+1, p.location.getLatitude(), p.location.getLongitude(), p.heading, p.reverseHeading, p.segmentLength, i == routePointsCount - 1));
        }
        RoutePointsAdapter pointsAdapter = new RoutePointsAdapter(llInfoView.getContext(), points);
        RecyclerView rv = llInfoView.findViewById(R.id.rvPoints);
        rv.setLayoutManager(new LinearLayoutManager(llInfoView.getContext(), RecyclerView.VERTICAL, false));
        rv.setAdapter(pointsAdapter);
    }

    
    public static class RoutePoint {
        public final GeoPoint location;
        public final double segmentLength, heading, reverseHeading;

        public RoutePoint(GeoPoint location, GeoPoint locationNext) {
            this.location = location;
            if (locationNext != null) {
                this.segmentLength = GeoUtils.toNm(location.sphericalDistance(locationNext));
                this.heading = location.bearingTo(locationNext);
                this.reverseHeading = locationNext.bearingTo(location);
            } else {
                this.segmentLength = 0.0;
                // Double.MIN_VALUE is the smallest positive double, not a negative value. The last
                // point's row layout has no course fields, so these values are not shown.
                this.heading = Double.MIN_VALUE;
                this.reverseHeading = Double.MIN_VALUE;
            }
        }
    }
}
