/*
 * Drives the sidebar list of saved routes. Each route row shows the title and length and has
 * swipe-revealed buttons for rename, share, delete and details, and a separate kind of row offers
 * creating a new route. Taps are forwarded to OnClickListener with the route bound at that moment,
 * and the row of the manager's current route is highlighted. moveItem applies the reorders that
 * RouteDragController reports. A static reference tracks the swiped-open row across all view
 * holders, so opening another row or pressing a button closes it first.
 */
package me.veldabex.boatpilot.map.sidebar.routes2;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.core.domain.entity.Route;
import me.veldabex.boatpilot.map.routes.RouteManager2;
import me.veldabex.boatpilot.widget.recyclerview.SwipeRevealLayout;

public class Routes2Adapter extends RecyclerView.Adapter<Routes2Adapter.RouteItemViewHolder> {
    private final int[]  LAYOUTS_TYPES = new int[] {R.layout.item_sidebar_route, R.layout.item_sidebar_route_new};
    private final ArrayList<RouteItem> data = new ArrayList<>();
    private final LayoutInflater inflater;
    private final RouteManager2 routeManager;
    private final OnClickListener onClickListener;
    /**
     * The background colors are static and rewritten by every constructor call, so view holders
     * use whatever the latest adapter loaded.
     */
    static int dragBgColor;
    static int normalBgColor;
    static int currentBgColor;

    public Routes2Adapter(Context ctx, RouteManager2 manager, List<RouteItem> routes, OnClickListener clickListener) {
        this.routeManager = manager;
        this.inflater = LayoutInflater.from(ctx);
        dragBgColor = ctx.getResources().getColor(R.color.drag_color);
        normalBgColor = ctx.getResources().getColor(R.color.bgMenu);
        currentBgColor = ctx.getResources().getColor(R.color.white_36);
        
        // The caller's routes are added to the adapter's own list, so later changes to the
        // caller's list are not seen until setData is called.
        if (routes != null && routes.size() > 0) {
            data.addAll(routes);
        }
        this.onClickListener = clickListener;
    }

    @NonNull
    @Override
    public RouteItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(LAYOUTS_TYPES[viewType], parent, false);
        return new RouteItemViewHolder(view, viewType, routeManager, onClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull RouteItemViewHolder holder, int position) {
            holder.bindItem(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // RouteItem.kind is 0 for a route row and 1 for the new-route row, and it indexes
        // LAYOUTS_TYPES directly.
        return data.get(position).kind;
    }
    
    public RouteItem getItemAtPos(int adapterPos) {
        if (adapterPos >= 0 && adapterPos < data.size())
            return data.get(adapterPos);
        else
            return null;
    }

    public void setData(List<RouteItem> routes) {
        data.clear();
        if (routes != null)
            data.addAll(routes);
        notifyDataSetChanged();
    }
    
    /**
     * Routes are matched by id, not by reference, so a freshly loaded Route object still finds its
     * row. The method returns -1 for null input or when nothing matches.
     */
    public int getItemPos(Route r) {
        if (r != null) {
            int i = 0;
            for (RouteItem item : data) {
                // Kind 1 items have a null route and are skipped.
                if (item.route != null && r.getId().equals(item.route.getId())) {
                    return i;
                }
                ++i;
            }
        }
        return -1;
    }

    public void removeItem(Route r) {
        if (r != null) {
            int i = 0;
            for (RouteItem item : data) {
                if (item.route != null && r.getId().equals(item.route.getId())) {
                    // Only the first row with a matching id is removed, and its index is reported
                    // so only that row animates out.
                    data.remove(item);
                    this.notifyItemRemoved(i);
                    return;
                }
                ++i;
            }
        }
    }

    /**
     * Out-of-range or equal positions are ignored. Removing the item first and then inserting it
     * at pos2 in the shorter list leaves it exactly at pos2. For example, moving 0 to 2 in [A, B,
     * C] gives [B, C, A], which matches notifyItemMoved(0, 2).
     */
    public void moveItem(int pos1, int pos2) {
        if (pos1 >= 0 && pos1 < data.size() && pos2 >= 0 && pos2 < data.size()) {
            if (pos1 != pos2) {
                RouteItem item = data.get(pos1);
                data.remove(pos1);
                data.add(pos2, item);
                this.notifyItemMoved(pos1, pos2);
            }
        }
    }

    static class RouteItemViewHolder extends RecyclerView.ViewHolder implements SwipeRevealLayout.SwipeListener {
        private TextView tvTitle, tvLength;
        private int itemType = 0;
        private LinearLayout llItem = null, llCurrent = null;
        private RouteManager2 routeManager;
        private RouteItem itemBinded;
        /**
         * Shared by all view holders: the row whose swipe menu was last opened, or null.
         */
        private static SwipeRevealLayout lastOpened;
        
        public RouteItemViewHolder(View iv, 
                                   int itemType, 
                                   RouteManager2 routeManager, 
                                   OnClickListener listener) {
            super(iv);
            this.routeManager = routeManager;
            this.itemType = itemType;
            if (itemType == 0) {
                llItem = itemView.findViewById(R.id.llItem);
                llCurrent = itemView.findViewById(R.id.llCurrent);
                tvTitle = iv.findViewById(R.id.tvTitle);
                tvLength = iv.findViewById(R.id.tvLength);
                // The handlers read itemBinded when clicked, not when created, so a recycled
                // holder acts on the route it currently shows. Exceptions thrown by the listener
                // are caught and dropped.
                llItem.setOnClickListener(v -> {
                    try {
                        cleanupSwipe();
                        listener.onClick(itemBinded.route);
                    } catch(Exception ignore) {}
                });
                iv.findViewById(R.id.rlRename).setOnClickListener(v -> {
                    try {
                        cleanupSwipe();
                        listener.onRename(itemBinded.route);
                    } catch(Exception ignore) {}
                });
                iv.findViewById(R.id.rlShare).setOnClickListener(v -> {
                    try {
                        cleanupSwipe();
                        listener.onShare(itemBinded.route);
                    } catch(Exception ignore) {}
                });
                iv.findViewById(R.id.rlDelete).setOnClickListener(v -> {
                    try {
                        cleanupSwipe();
                        listener.onDelete(itemBinded.route);
                    } catch(Exception ignore) {}
                });
                iv.findViewById(R.id.rlShowInfo).setOnClickListener(v -> {
                    try {
                        cleanupSwipe();
                        listener.onShowDetails(itemBinded.route);
                    } catch(Exception ignore) {}
                });
                
                // The holder registers itself so that onSwipeStart and onSwipeEnd can keep
                // lastOpened current.
                if (iv instanceof SwipeRevealLayout)
                    ((SwipeRevealLayout) iv).addSwipeListener(this);
            } else {
                //"New Route" item
                iv.findViewById(R.id.new_route).setOnClickListener(v -> {
                    cleanupSwipe();
                    listener.onCreateNew();
                });
            }
        }
        
        /**
         * Closes the open swipe row with animation before any action runs, so its menu does not
         * stay open while the action changes the list.
         */
        void cleanupSwipe() {
            if (lastOpened != null) {
                lastOpened.close(true);
                lastOpened = null;
            }
        }

        void bindItem(RouteItem item) {
            itemBinded = item;
            // The new-route row only records the item. Route rows also set the title, length and
            // highlight, and any exception while doing so is dropped.
            if (itemType == 0) {
                try {
                    tvTitle.setText(item.route.title);
                    tvLength.setText(item.length);
                    updateRouteBgColor();
                } catch(Exception ignore) {
                }
            }
        }

        public void onItemSelected() {
            if (llItem != null)
                llItem.setBackgroundColor(dragBgColor);
        }

        /**
         * Restores the normal background after a drop. The current-route highlight sits on
         * llCurrent and is not touched here.
         */
        public void onItemClear() {
            if (llItem != null)
                llItem.setBackgroundColor(normalBgColor);
        }    

        private void updateRouteBgColor() {
            if (llItem != null) {
                Route currentRoute = routeManager.getCurrentRoute();
                // A row is highlighted when its route id equals the id of the manager's current
                // route. A null current route clears the highlight.
                if (currentRoute != null && itemBinded.route.getId().equals(currentRoute.getId())) {
                    llCurrent.setBackgroundColor(currentBgColor);
                } else {
                    llCurrent.setBackgroundColor(Color.TRANSPARENT);            
                }
            }
        }

        @Override
        public void onSwipeStart(SwipeRevealLayout v, boolean isOpened) {
            // Starting to swipe a different row closes the one recorded as open.
            if (lastOpened != v && lastOpened != null) {
                lastOpened.close(true);
                lastOpened = null;
            }
        }

        @Override
        public void onSwipeEnd(SwipeRevealLayout v, boolean isOpened) {
            // Only an opened swipe is recorded. Closing a row leaves lastOpened as it was.
            if (isOpened) {
                lastOpened = v;
            }
        }
    }
    
    
    public interface OnClickListener {
        void onClick(Route route);
        void onRename(Route route);
        void onShare(Route route);
        void onDelete(Route route);
        void onShowDetails(Route route);
        void onCreateNew();
    }
}
