/*
 * Shows a modal list of saved routes around a map position and reports the user's choice through a
 * callback. The private constructor, reached through show, injects its dependencies and inflates
 * the layout. It then fills the RecyclerView with routes within 10 NM plus a trailing "show more"
 * row, and builds and shows the AlertDialog. Picking a route reports SHOW, or EDIT from its edit
 * button; "create new route" reports EDIT with a null route; cancelling reports NONE with null.
 * The "show more" row reloads the list at 30 NM without that row and keeps the dialog open.
 */
package me.veldabex.boatpilot.map.tools.route_selection_dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.core.domain.entity.Route;
import me.veldabex.boatpilot.effects.Effects;
import me.veldabex.boatpilot.hud2.RouteMode;
import me.veldabex.boatpilot.map.routes.RouteManager2;

import org.oscim.core.GeoPoint;

public class RouteSelectionDialog {
    /**
     * Radius for the first list; EXTENDED_DISTANCE_NM is used once the "show more" row is tapped.
     */
    public static final double DEFAULT_DISTANCE_NM = 10d;
    public static final double EXTENDED_DISTANCE_NM = 30d;

    @Inject
    protected Bus eventManager;
    @Inject
    RouteManager2 routeManager;
    @Inject
    Effects effects;

    private final Context mContext;
    private final RouteSelectionCallback mCallback;
    final AlertDialog dialog;
    final RecyclerView rv;
    final TextView tvEmpty;
    final GeoPoint position;

    /**
     * Sentinel row appended to the route list and recognised by identity (==), never by field
     * values, both in routeItemClick and in the adapter's view type.
     */
    protected static final Route SHOW_MORE = new Route();

    /**
     * No reference to the instance is returned; it stays reachable only through the listeners
     * attached to its dialog and views.
     */
    public static final void show(Context context, GeoPoint position, RouteSelectionCallback callback) {
        new RouteSelectionDialog(context, position, callback);
    }

    private RouteSelectionDialog(Context context, GeoPoint position, RouteSelectionCallback callback) {
        mContext = context;
        this.position = position;
        mCallback = callback;

        // Must run before obtainRoutesList, which needs routeManager, and before any listener that
        // calls effects.
        Boatpilot.applicationComponent().inject(this);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_route_selection, null);

        RelativeLayout rlCreateNewRoute = view.findViewById(R.id.rlCreateNewRoute);
        rlCreateNewRoute.setOnClickListener((v) -> {
            createNewRouteClick();
        });

        tvEmpty = view.findViewById(R.id.tvEmpty);

        rv = view.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL,false));

        // Runs before dialog is assigned, which is fine because it only touches rv and tvEmpty,
        // and both are set just above.
        obtainRoutesList(DEFAULT_DISTANCE_NM, true);

        dialog = new AlertDialog.Builder(context, R.style.AlertDialogTheme)
                .setView(view)
                .setTitle(R.string.your_routes)
                .setNegativeButton(R.string.cancel, (dialog, which)-> {
                    // cancel rather than dismiss, so the OnCancelListener below runs and reports
                    // NONE; back-press and outside taps reach the same listener through
                    // setCancelable(true).
                    dialog.cancel();
                })
                .setCancelable(true)
                .setOnCancelListener(dialog -> {
                    effects.onClick();
                    if (null != mCallback) {
                        mCallback.onResult(RouteMode.NONE, null);
                    }
                })
                .create();

        dialog.show();
    }

    /**
     * Replaces the adapter on each call instead of updating it, so switching to the extended
     * radius rebuilds the whole list.
     */
    private void obtainRoutesList(double radiusNm, boolean withShowMore) {
        List<Route> routes = routeManager.getRoutes(position, radiusNm);

        if (withShowMore) { routes.add(SHOW_MORE); }

        rv.setAdapter(new RouteAdapter(routes, (route1, isEdit) -> {
            routeItemClick(route1, isEdit);
        }));

        // The sentinel does not count as a route: with the 10 NM list, size 1 means only "show
        // more" is present and the empty text appears; with the 30 NM list and no sentinel, size 0
        // shows it.
        if (routes.size() > (withShowMore ? 1 : 0)) {
            tvEmpty.setVisibility(View.GONE);
        } else {
            tvEmpty.setVisibility(View.VISIBLE);
        }
    }

    private void createNewRouteClick() {
        // dismiss, not cancel, so the cancel listener does not also report NONE after EDIT.
        dialog.dismiss();
        effects.onClick();

        if (null != mCallback) {
            mCallback.onResult(RouteMode.EDIT, null);
        }
    }

    private void routeItemClick(Route route, boolean isEdit) {
        effects.onClick();

        // On "show more", the dialog stays open and the list is reloaded without the sentinel, so
        // it can be expanded only once.
        if (route == SHOW_MORE) {
            obtainRoutesList(EXTENDED_DISTANCE_NM, false);
        } else {
            // Dismissed before the callback runs, so the caller never sees the dialog still open
            // while it handles the result.
            dialog.dismiss();

            if (null != mCallback) {
                RouteMode routeMode = isEdit ? RouteMode.EDIT : RouteMode.SHOW;
                mCallback.onResult(routeMode, route);
            }
        }
    }

    public interface RouteSelectionCallback {
        void onResult(RouteMode mode, Route route);
    }

    interface RouteOnItemClickListener {
        void onRouteClick(Route route, boolean isEdit);
    }

    private class RouteAdapter extends RecyclerView.Adapter<RouteViewHolder> {
        /**
         * Indexed by the view type from getItemViewType: 0 is a route row, 1 is the "show more"
         * row.
         */
        private final int[] LAYOUTS = new int[] { R.layout.item_route, R.layout.item_route_show_more };
        private final List<Route> mData = new ArrayList<>();
        private final RouteOnItemClickListener mOnItemClickListener;

        /**
         * Copies the routes into its own list; null or empty input gives an adapter with no rows.
         */
        public RouteAdapter(List<Route> data, RouteOnItemClickListener onItemClickListener) {
            if (null != data && data.size() > 0) {
                mData.addAll(data);
            }
            mOnItemClickListener = onItemClickListener;
        }

        @Override
        public RouteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(LAYOUTS[viewType], parent, false);
            return new RouteViewHolder(view, viewType, mOnItemClickListener);
        }

        @Override
        public void onBindViewHolder(RouteViewHolder holder, int position) {
            holder.bindItem(mData.get(position));
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Identity check against the sentinel chooses layout index 1; every other route gets
            // 0.
            return (mData.get(position) == SHOW_MORE) ? 1 : 0;
        }
    }

    private class RouteViewHolder extends RecyclerView.ViewHolder {
        private final RouteOnItemClickListener mOnItemClickListener;
        private TextView tvTitle;
        private RelativeLayout rlEditRoute;
        private int viewType;

        public RouteViewHolder(View itemView, int viewType, RouteOnItemClickListener onItemClickListener) {
            super(itemView);
            mOnItemClickListener = onItemClickListener;
            this.viewType = viewType;

            // Only the route item layout has a title and an edit button
            if (0 == viewType) {
                tvTitle = itemView.findViewById(R.id.tvTitle);
                rlEditRoute = itemView.findViewById(R.id.rlEditRoute);
            }
        }

        /**
         * Listeners are set again on each bind because recycled holders must capture the route now
         * at this position. A tap on the whole row reports isEdit false; on route rows the edit
         * button reports true.
         */
        void bindItem(Route route) {
            itemView.setOnClickListener((v)->{
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.onRouteClick(route, false);
                }
            });

            if (0 == viewType) {
                tvTitle.setText(route.title);
                rlEditRoute.setOnClickListener((v)-> {
                    if (null != mOnItemClickListener) {
                        mOnItemClickListener.onRouteClick(route, true);
                    }
                });
            }
        }
    }
}
