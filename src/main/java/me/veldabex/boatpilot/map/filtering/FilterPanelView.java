/*
 * Hosts the nine filter tiles inflated from the panel layout and keeps them in a fixed-order list.
 * It exposes the checked set in both directions. initWithCallback binds each tile to a filter
 * group by list position. getCheckedFilters and setCheckedFilters read and write tile state by
 * group, and getFiltersAsFBAParams flattens every tile into name/state pairs. initWithCallback
 * must run before the other three, because they read each tile's group.
 */
package me.veldabex.boatpilot.map.filtering;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.map.layers.landmarks.LandmarkType;

public class FilterPanelView extends LinearLayout {

    /**
     * Matches the nine tiles added to filterViews in init.
     */
    public static final int FILTER_COUNT = 9;

    private FilterItemView filterLight;
    private FilterItemView filterAlert;
    private FilterItemView filterInfrastructure;
    private FilterItemView filterInformation;
    private FilterItemView filterEvents;
    private FilterItemView filterChats;

    private FilterItemView filterServices;
    private FilterItemView filterShops;
    private FilterItemView filterRestaurants;

    /**
     * Order is significant: position i is bound to FilterGroup.values()[i] in initWithCallback.
     */
    private List<FilterItemView> filterViews;

    public FilterPanelView(Context context) {
        super(context);
        init(context);
    }

    public FilterPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FilterPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.filterViews = new ArrayList<>();

        this.inflate(context, R.layout.filter_panel_view, this);

        this.filterLight = (FilterItemView)this.findViewById(R.id.filterLight);
        this.filterAlert = (FilterItemView)this.findViewById(R.id.filterAlert);
        this.filterInfrastructure = (FilterItemView)this.findViewById(R.id.filterInfrastructure);
        this.filterInformation = (FilterItemView)this.findViewById(R.id.filterInformation);
        this.filterEvents = (FilterItemView)this.findViewById(R.id.filterEvents);
        this.filterChats = (FilterItemView)this.findViewById(R.id.filterChats);

        this.filterServices = (FilterItemView)this.findViewById(R.id.filterServices);
        this.filterShops = (FilterItemView)this.findViewById(R.id.filterShops);
        this.filterRestaurants = (FilterItemView)this.findViewById(R.id.filterRestaurants);

        // Adding the tiles in this order ties each one to the enum constant at the same index, so
        // reordering either this list or the enum changes which group a tile shows.
        this.filterViews.add(this.filterLight);
        this.filterViews.add(this.filterAlert);
        this.filterViews.add(this.filterInfrastructure);

        this.filterViews.add(this.filterInformation);
        this.filterViews.add(this.filterEvents);
        this.filterViews.add(this.filterChats);

        this.filterViews.add(this.filterServices);
        this.filterViews.add(this.filterShops);
        this.filterViews.add(this.filterRestaurants);
    }

    public void initWithCallback(FilterItemView.FilterItemClickHandler callback) {
        for (FilterItemView filterItemView : this.filterViews) {
            // indexOf gives the tile's position; for example, the fourth tile, filterInformation,
            // receives values()[3]. The enum needs at least nine constants, or this index throws.
            LandmarkType.FilterGroup filterType = LandmarkType.FilterGroup.values()[this.filterViews.indexOf(filterItemView)];
            filterItemView.initWithLandmarkType(filterType, callback);
        }
    }

    public List<LandmarkType.FilterGroup> getCheckedFilters() {
        List<LandmarkType.FilterGroup> checkedFilters = new ArrayList<>();

        // The result follows tile order, not the order in which tiles were checked; an empty list
        // means nothing is checked.
        for (FilterItemView filterView : this.filterViews) {
            if (filterView.isChecked()) {
                checkedFilters.add(filterView.getLandmarkType());
            }
        }

        return checkedFilters;
    }

    public String[] getFiltersAsFBAParams() {
        ArrayList<String> params = new ArrayList<>();

        for (FilterItemView filterView : this.filterViews) {
            // Each tile adds two entries: its title lowercased with spaces turned into
            // underscores, then "on" or "off". A checked tile titled "Fuel Dock" gives
            // "fuel_dock", "on", so the array holds eighteen entries for the nine tiles.
            params.add(filterView.getLandmarkType().getTitle().toLowerCase().replaceAll(" ", "_"));
            params.add(filterView.isChecked() ? "on" : "off");
        }

        return params.toArray(new String[]{});
    }

    public void setCheckedFilters(List<LandmarkType.FilterGroup> checkedFilters) {
        for (FilterItemView filterView : this.filterViews) {
            // Every tile is set, so groups missing from the list become unchecked. setChecked does
            // not call the click handler, so restoring state fires no callbacks.
            filterView.setChecked(checkedFilters.contains(filterView.getLandmarkType()));
        }
    }
}
