/*
 * Collects a query, the checked landmark types and an optional distance limit, and hands them to
 * the SearchClick listener. Results return through setResult, setData or setIndexData as landmark
 * ids, which a paged list loads from the landmark DAO into the adapter. The setters must run
 * before finishSetup, which builds the adapter and the type checkboxes from their values. Later
 * map moves can repeat the last search while the nearby box is checked.
 */
package me.veldabex.boatpilot.map.search;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.core.domain.SearchIndexer;
import me.veldabex.boatpilot.core.domain.SearchSave;
import me.veldabex.boatpilot.core.domain.dao.LandmarkDao;
import me.veldabex.boatpilot.core.domain.entity.Landmark;
import me.veldabex.boatpilot.core.domain.util.MainThreadExecutor;
import me.veldabex.boatpilot.core.helpers.InternalLinkMovementMethod;
import me.veldabex.boatpilot.map.layers.landmarks.LandmarkType;
import me.veldabex.boatpilot.map.utils.CoordsFormatter;

import org.oscim.core.GeoPoint;
import org.oscim.core.MapPosition;
import org.oscim.core.MercatorProjection;

import rx.functions.Action1;

/**
 * The search UI: query field, landmark type filter, "around the visible map" switch, error text
 * (its links go to the url click), a go-to-coordinates shortcut and the paged result list.
 */
public class SearchPanel extends LinearLayout implements SearchView<Landmark>, SearchResultView, SearchResults {

    public interface SearchClick {
        /**
         * distanceM is the visible radius when the nearby box is checked, otherwise 0.
         */
        void onSearch(String query, List<LandmarkType> landmarkTypes, double distanceM);
    }

    /**
     * Pages of 20 with no placeholders, so the list only ever holds rows that are already loaded.
     */
    private final PagedList.Config pageConfig = new PagedList.Config.Builder()
            .setEnablePlaceholders(false)
            .setPageSize(20)
            .build();

    private final EditText etQuery;
    private final View ibSearch;
    private final ViewGroup llTypes;
    private final CheckBox cbNearby;
    private final TextView tvIndexing;
    private final TextView tvError;
    private final TextView tvGoTo;
    private final RecyclerView rvResults;

    private Action1<Landmark> landmarkTouch;
    private Action1<GeoPoint> goToCoordinatesClick;
    private Action1<String> urlClick;
    private SearchClick searchClick;
    /**
     * This value and pointerPosition are read only in finishSetup, so setting either one
     * afterwards does not reach the adapter.
     */
    private GeoPoint lastPointerPosition;
    private Observable<GeoPoint> pointerPosition;
    private CompositeDisposable disposer;
    private LandmarkTypesFilter filter;
    private LandmarkPagedListAdapter adapter;
    private GeoPoint pointShortcut;
    private MapPosition mapPosition;
    /**
     * Set by the first search; until then map moves only store the position, so a search never
     * starts before the user asked for one.
     */
    private boolean searched;

    public SearchPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_search_panel, this);
        etQuery = findViewById(R.id.etSearchQuery);
        ibSearch = findViewById(R.id.ibSearch);
        llTypes = findViewById(R.id.llSearchTypes);
        cbNearby = findViewById(R.id.cbSearchNearby);
        tvIndexing = findViewById(R.id.tvSearchIndexing);
        tvError = findViewById(R.id.tvSearchError);
        tvGoTo = findViewById(R.id.tvSearchGoTo);
        rvResults = findViewById(R.id.rvSearchResults);

        // Every editor action, whatever its id, runs the search and consumes the event.
        etQuery.setOnEditorActionListener((v, actionId, event) -> {
            search();
            return true;
        });
        ibSearch.setOnClickListener(v -> search());
        tvGoTo.setOnClickListener(v -> {
            // Does nothing until setPointShortcut has supplied a point.
            if (goToCoordinatesClick != null && pointShortcut != null)
                goToCoordinatesClick.call(pointShortcut);
        });
        // Link taps in the error text go to urlClick; the tap is consumed even when no listener is
        // set.
        tvError.setMovementMethod(new InternalLinkMovementMethod(url -> {
            if (urlClick != null)
                urlClick.call(url);
            return true;
        }));
    }

    /**
     * Shows the indexing progress and blocks searching while the search index is being built.
     */
    public void setupSearchIndexingObserver(LifecycleOwner owner) {
        SearchIndexer.getInstance().indexingStatus.observe(owner, progress -> {
            // -1 means idle; any other value is shown as progress, and the query field and button
            // stay disabled until -1 arrives.
            boolean indexing = progress != -1;
            tvIndexing.setVisibility(indexing ? VISIBLE : GONE);
            tvIndexing.setText(getContext().getString(R.string.search_indexing, progress));
            etQuery.setEnabled(!indexing);
            ibSearch.setEnabled(!indexing);
        });
    }

    public void setLastPointerPosition(GeoPoint lastPointerPosition) {
        this.lastPointerPosition = lastPointerPosition;
    }

    public void setPointerPosition(Observable<GeoPoint> pointerPosition) {
        this.pointerPosition = pointerPosition;
    }

    public void setDisposer(CompositeDisposable disposer) {
        this.disposer = disposer;
    }

    public void setLandmarkTypesFilter(LandmarkTypesFilter filter) {
        this.filter = filter;
    }

    public void setGoToCoordinatesClick(Action1<GeoPoint> goToCoordinatesClick) {
        this.goToCoordinatesClick = goToCoordinatesClick;
    }

    public void setUrlClick(Action1<String> urlClick) {
        this.urlClick = urlClick;
    }

    public void setSearchClick(SearchClick searchClick) {
        this.searchClick = searchClick;
    }

    /**
     * Builds the result list and the type checkboxes; the setters above must have run.
     */
    public void finishSetup() {
        // The adapter exists only after this call, so setIndexData and the result setters need
        // finishSetup to have run.
        adapter = new LandmarkPagedListAdapter(l -> {
            if (landmarkTouch != null)
                landmarkTouch.call(l);
        }, pointerPosition, lastPointerPosition, disposer);
        rvResults.setLayoutManager(new LinearLayoutManager(getContext()));
        rvResults.setAdapter(adapter);
        // One checkbox per label, with its position used as the type index in the filter. A toggle
        // only updates the filter; it does not start a search.
        for (int i = 0; i < SearchIndexer.LANDMARK_TYPES_LABELS.length; i++) {
            final int index = i;
            CheckBox cb = new CheckBox(getContext());
            cb.setText(SearchIndexer.LANDMARK_TYPES_LABELS[i]);
            cb.setChecked(filter.isChecked(i));
            cb.setOnCheckedChangeListener((b, checked) -> filter.setChecked(index, checked));
            llTypes.addView(cb);
        }
    }

    /**
     * Shows the last search again, if there was one.
     */
    public void populate() {
        SearchSave.getInstance().restoreView(this);
    }

    /**
     * In "around the visible map" mode a moved map repeats the last search there.
     */
    public void updateMapPosition(MapPosition mapPosition) {
        this.mapPosition = mapPosition;
        // With the nearby box unchecked, a moved map only records the position for the next
        // search.
        if (searched && cbNearby.isChecked())
            search();
    }

    private void search() {
        if (searchClick == null) return;
        searched = true;
        // The query text is passed as typed, with no trimming or empty check.
        searchClick.onSearch(etQuery.getText().toString(), filter.getCheckedLandmarkTypes(),
                cbNearby.isChecked() ? visibleRadiusM() : 0);
    }

    /**
     * Half the longer screen side in metres at the map's last position; 0 (no limit) before the
     * map has reported one.
     */
    private double visibleRadiusM() {
        if (mapPosition == null) return 0;
        // Uses the display size rather than this view's size. Example: 1080×2340 px at 10 m/px
        // gives 2340 × 10 / 2 = 11 700 m.
        int px = Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        return MercatorProjection.groundResolution(mapPosition) * px / 2;
    }

    @Override
    public void setOnLandmakTouch(Action1<Landmark> listener) {
        onItemClick(listener);
    }

    @Override
    public void onItemClick(Action1<Landmark> listener) {
        landmarkTouch = listener;
    }

    @Override
    public void setPointShortcut(GeoPoint gp) {
        pointShortcut = gp;
        // A null point hides the shortcut; a non-null one shows it with the coordinates in
        // degrees.
        tvGoTo.setVisibility(gp != null ? VISIBLE : GONE);
        if (gp != null)
            tvGoTo.setText(getContext().getString(R.string.search_go_to, CoordsFormatter.asDegrees(gp)));
    }

    @Override
    public void setIndexData(LandmarkDao dao, List<String> data) {
        // Every call builds a new data source and a new single-thread fetch executor. Pages load
        // off the main thread, and changes are reported on the main thread.
        PagedList<Landmark> list = new PagedList.Builder<>(new IndexedLandmarkDataSource(dao, data), pageConfig)
                .setFetchExecutor(Executors.newSingleThreadExecutor())
                .setNotifyExecutor(new MainThreadExecutor())
                .build();
        adapter.submitList(list);
    }

    @Override
    public void setErrorMessage(String errorMsg) {
        tvError.setVisibility(errorMsg != null ? VISIBLE : GONE);
        // The message is parsed as HTML so its links become tappable; null hides and clears it.
        tvError.setText(errorMsg != null ? Html.fromHtml(errorMsg) : null);
    }

    @Override
    public void setData(List<Landmark> landmarks) {
        setResult(landmarks);
    }

    @Override
    public void setResult(List<Landmark> landmarks) {
        // Only the ids are kept, and the landmarks are reloaded from the DAO page by page. An
        // empty list gives an empty result list.
        List<String> ids = new ArrayList<>();
        for (Landmark l : landmarks)
            ids.add(l.getId());
        setIndexData(Boatpilot.applicationComponent().landmarks(), ids);
    }
}
