/*
 * Hosts the search panel over the map. It wires the panel to a search presenter, a saved landmark
 * type filter, the map pointer stream and a disposer, and moves the map when a landmark or a
 * coordinate shortcut is chosen. onDestroyView undoes the map listener, the view bindings and the
 * subscriptions. Map position events reach the panel except within one second after a selection.
 * The host must be a MapActivity, because the context is cast to one.
 */
package me.veldabex.boatpilot.map.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import io.reactivex.disposables.CompositeDisposable;

import javax.inject.Inject;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.analitics.FBA;
import me.veldabex.boatpilot.core.domain.dao.LandmarkDao;
import me.veldabex.boatpilot.core.domain.entity.Landmark;
import me.veldabex.boatpilot.map.MapActivity;
import me.veldabex.boatpilot.screens.TitledFragment;

import org.oscim.core.GeoPoint;
import org.oscim.map.Map;
import org.oscim.utils.animation.Easing;

public class SearchFragment extends Fragment implements SearchPresenter.OnLandmarkSelectedListener, TitledFragment {

    @Inject
    LandmarkDao landmarks;
    @Inject
    SharedPreferences sharedPreferences;

    @BindView(R.id.search)
    SearchPanel searchPanel;
    private Unbinder mUnbinder;
    private final long MARK_CLICK_SEARCH_SUPPRESS_TIME = 1000;
    /**
     * Stays 0 until the first selection, so early position events are never suppressed.
     */
    private long lastSearchTime = 0;
    private final CompositeDisposable disposeOnStop = new CompositeDisposable();

    public SearchFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mUnbinder = ButterKnife.bind(this, view);
        // The cast fails unless the host is a MapActivity; injection fills landmarks and
        // sharedPreferences before the code below uses them.
        MapActivity activity = (MapActivity) getContext();
        activity.getActivityComponent().inject(this);

        LandmarkTypesFilter filter = new LandmarkTypesFilter();

        searchPanel.setupSearchIndexingObserver(this);

        // Seeds the panel with the current map centre as the last known pointer position.
        searchPanel.setLastPointerPosition(((MapActivity) getContext()).mapView.map().getMapPosition().getGeoPoint());
        searchPanel.setPointerPosition(((MapActivity) getContext()).mapView.getPointerPosition());
        searchPanel.setDisposer(disposeOnStop);

        searchPanel.setLandmarkTypesFilter(filter);
        searchPanel.setGoToCoordinatesClick(this::onCoordinatesShortcutClick);
        searchPanel.setUrlClick(this::onUrlClick);

        SearchPresenter searchPresenter = new SearchPresenter(activity.mapView.map(), landmarks, sharedPreferences);
        searchPresenter.setSearchView(searchPanel, filter);
        searchPresenter.setOnLandmarkSelectedListener(this);
        // Hides the soft keyboard before searching; any exception from either step is swallowed.
        searchPanel.setSearchClick((query, landmarkTypes, dragMapToSearchForMe) -> {
            try {
                ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(searchPanel.getWindowToken(), 0);
                searchPresenter.search(query, landmarkTypes, dragMapToSearchForMe);
            } catch (Exception e) {
            }
        });


        // Bound here and unbound in onDestroyView, so the listener does not outlive the panel it
        // updates.
        activity.mapView.map().events.bind(mapUpdateListener);


        // Runs last, once the panel has every collaborator set above.
        searchPanel.finishSetup();
        searchPanel.populate();
    }

    @Override
    public void onDestroyView() {
        try {
            ((MapActivity) getContext()).mapView.map().events.unbind(mapUpdateListener);
        } catch (Exception e) {
            //ign
        }
        mUnbinder.unbind();
        mUnbinder = null;
        // clear, unlike dispose, disposes the current subscriptions but keeps the container usable
        // when the view is created again.
        disposeOnStop.clear();
        super.onDestroyView();
    }

    @Override
    public void onLandmarkSelected(Landmark landmark) {
        FBA.event("search", "action", "select");
        if (getActivity() instanceof MapActivity) {
            // Starts the one second window in which map position events are ignored.
            lastSearchTime = System.currentTimeMillis();
            ((MapActivity) getActivity()).onMapFocusOn(landmark);
        }
    }

    public void onCoordinatesShortcutClick(GeoPoint coordinates) {
        if (getActivity() instanceof MapActivity) {
            Log.d("app", "Going to " + coordinates);
            ((MapActivity) getActivity()).mapView.map().animator().animateTo(500L, coordinates, 1, true, Easing.Type.SINE_INOUT);
        }
    }

    public void onUrlClick(String url) {
        ((MapActivity) getActivity()).parseAndRunNotificationCommand(url);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.menu_search);
    }

    // Map moves shortly after a landmark was selected don't refresh the search
    final Map.UpdateListener mapUpdateListener = (e, mapPosition) -> {
        // A selection at 10,000 ms and a position event at 10,600 ms give 600, which is not over
        // 1000, so the event is ignored; an event at 11,200 ms passes.
        if (e == Map.POSITION_EVENT) {
            if (System.currentTimeMillis() - lastSearchTime > MARK_CLICK_SEARCH_SUPPRESS_TIME) {
                searchPanel.updateMapPosition(mapPosition);
            }
        }
    };
}
