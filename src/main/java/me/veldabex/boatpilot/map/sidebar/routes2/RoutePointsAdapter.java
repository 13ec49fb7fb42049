/*
 * Shows a route's points in a RecyclerView with one row per RoutePointItem, using two layouts: a
 * full row for each point that starts a leg and a short row for the last point. The point label,
 * degree symbol and nautical-mile unit are read from resources by the first constructor call. They
 * are kept in static fields that every later adapter and view holder reuses.
 */
package me.veldabex.boatpilot.map.sidebar.routes2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.map.utils.CoordsFormatter;

public class RoutePointsAdapter extends RecyclerView.Adapter<RoutePointsAdapter.RoutePointViewHolder> {
    private static int[]  LAYOUTS_TYPES = new int[] {R.layout.item_route_point, R.layout.item_route_point_last};
    private final ArrayList<RoutePointItem> data;
    private final LayoutInflater inflater;
    static String sPoint = null;
    static String sDegreeSymbol = null;
    static String sNm = null;
    
    public RoutePointsAdapter(Context ctx, ArrayList<RoutePointItem> data) {
        if (RoutePointsAdapter.sPoint == null)
            RoutePointsAdapter.sPoint = ctx.getString(R.string.point) + " ";
        if (RoutePointsAdapter.sDegreeSymbol == null)
            RoutePointsAdapter.sDegreeSymbol = ctx.getString(R.string.degree_symbol);
        if (RoutePointsAdapter.sNm == null)
            RoutePointsAdapter.sNm = ctx.getString(R.string.nautical_mile);
        this.inflater = LayoutInflater.from(ctx);
        this.data = data;
    }

    @NonNull
    @Override
    public RoutePointViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is 0 or 1, as returned by getItemViewType, and indexes LAYOUTS_TYPES directly.
        View view = inflater.inflate(LAYOUTS_TYPES[viewType], parent, false);
        return new RoutePointViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RoutePointViewHolder holder, int position) {
        holder.bindItem(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 selects the last-point layout, and all other points use type 0.
        return (data.get(position).isLast()) ? 1 : 0;
    }



    static class RoutePointViewHolder extends RecyclerView.ViewHolder {
        private TextView tvPoint;
        private TextView tvCourseValue, tvReverseValue, tvSegmentValue;
        private TextView tvLocation;
        /**
         * Set once from the view type when the holder is created. It decides which views are
         * looked up and which ones bindItem fills.
         */
        private int itemType = 0;

        public RoutePointViewHolder(View iv, int itemType) {
            super(iv);
            this.itemType = itemType;
            tvPoint = iv.findViewById(R.id.tvPoint);
            tvLocation = iv.findViewById(R.id.tvLocation);
            // For the last-point layout only the point and location views are looked up. The
            // course, reverse and segment fields stay null, and bindItem skips them under the same
            // check.
            if (itemType == 0) {
                tvCourseValue = iv.findViewById(R.id.tvCourseValue);
                tvReverseValue = iv.findViewById(R.id.tvReverseValue);
                tvSegmentValue = iv.findViewById(R.id.tvSegmentValue);
            }
        }
        
        void bindItem(RoutePointItem item) {
            tvPoint.setText(sPoint + item.getNum());
            tvLocation.setText(CoordsFormatter.asDegrees(item.getLat(), item.getLon()));
            if (itemType == 0) {
                // Bearings are rounded to whole degrees and leg length to one decimal. For
                // example, a course of 87.6 shows as 88, and a leg of 1.24 shows as 1.2 followed
                // by the unit string.
                tvCourseValue.setText(String.format("%.0f%s", item.getCourse(), sDegreeSymbol));
                tvReverseValue.setText(String.format("%.0f%s", item.getReverse(), sDegreeSymbol));
                tvSegmentValue.setText(String.format("%.1f %s", item.getSegmentLength(), sNm));
            }
        }
    }
}
