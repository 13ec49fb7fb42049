/*
 * Runs landmark searches off the main thread and pushes their outcome to a SearchView. A query is
 * first tried as a coordinate. Otherwise the map centre must lie in the demo box or in a
 * downloaded region, and the DAO turns the query, types and an optional box into index strings,
 * which a second DAO call processes against the centre. Only one search runs at a time, guarded by
 * the searching flag, and the newest request made meanwhile is replayed when the current one
 * finishes. Landmark touches in the view are forwarded to the registered listener.
 */
package me.veldabex.boatpilot.map.search;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.AllArgsConstructor;
import lombok.Data;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.core.domain.SearchSave;
import me.veldabex.boatpilot.core.domain.dao.LandmarkDao;
import me.veldabex.boatpilot.core.domain.entity.Landmark;
import me.veldabex.boatpilot.core.domain.entity.MapEntity;
import me.veldabex.boatpilot.core.helpers.GeoPointParser;
import me.veldabex.boatpilot.core.helpers.MapsRepository;
import me.veldabex.boatpilot.core.helpers.rxjava.RxObserver;
import me.veldabex.boatpilot.map.VtmMapView;
import me.veldabex.boatpilot.map.layers.landmarks.LandmarkType;

import org.oscim.core.BoundingBox;
import org.oscim.core.GeoPoint;
import org.oscim.map.Map;

public class SearchPresenter {
    /**
     * Arguments of a search held back while another one runs; Lombok supplies its constructor and
     * getters.
     */
    @AllArgsConstructor @Data
    private class SearchParams {
        private final String query;
        private final List<LandmarkType> landmarkTypes;
        private final double distanceM;
    }

    /**
     * Outcome handed from the background callable to the main thread: errorMsg is null on success,
     * gp is set only when the query parsed as a coordinate, and searchIndexes is empty for
     * coordinate and error results.
     */
    @AllArgsConstructor @Data
    private class SearchResult {
        private final String errorMsg;
        private final GeoPoint gp;
        private final List<String> searchIndexes;
    }

    public interface OnLandmarkSelectedListener {
        void onLandmarkSelected(Landmark landmark);
    }
    private OnLandmarkSelectedListener callback;

    final Map map;
    private final LandmarkDao landmarksDao;
    private SearchView<Landmark> searchView;
    private final SharedPreferences sharedPreferences;

    /**
     * True from the start of a search until its result reaches the main thread; while it is set,
     * new requests only overwrite pendingSearch.
     */
    private final AtomicBoolean searching = new AtomicBoolean(false);
    /**
     * Holds only the newest request made during a running search, so any earlier waiting request
     * is dropped when this is overwritten; it is cleared once replayed.
     */
    private SearchParams pendingSearch = null;

    public void setOnLandmarkSelectedListener(OnLandmarkSelectedListener callback) {
        this.callback = callback;
    }
    
    public SearchPresenter(
            Map map,
            LandmarkDao landmarksDao,
            SharedPreferences sharedPreferences) {
        this.map = map;
        this.landmarksDao = landmarksDao;
        this.sharedPreferences = sharedPreferences;

    }

    /**
     * Must be called before any search result is delivered, because the subscriber writes to
     * searchView without a null check.
     */
    public void setSearchView(SearchView<Landmark> searchView, LandmarkTypesFilter filter) {

        this.searchView = searchView;

        searchView.setOnLandmakTouch((landmark) -> {
            // Touches arriving before a listener is set are dropped.
            if (callback != null)
                callback.onLandmarkSelected(landmark);
        });
    }

    public void search(final String query, final List<LandmarkType> landmarkTypes, final double distanceM) {

        // only one search runs at a time; the latest request made meanwhile is run afterwards
        if (this.searching.get()) {
            this.pendingSearch = new SearchParams(query, landmarkTypes, distanceM);
            return;
        }

        this.searching.set(true);

        Observable
                .fromCallable(() -> {

                        final Resources resources = Boatpilot.applicationComponent().resources();
                        try {
                            // A query that parses as a coordinate short-circuits the search: the
                            // point comes back as a shortcut and no landmark lookup runs.
                            final GeoPoint gp = GeoPointParser.parse(query);
                            if (gp != null) {
                                return new SearchResult(null, gp, Collections.emptyList());
                            }

                            // The map centre at the moment the callable runs is the reference
                            // point for the region check, the box and the second DAO call.
                            final GeoPoint pos = this.map.getMapPosition().getGeoPoint();
                            final MapEntity mapEntity = MapsRepository.getInstance().getGeopointCoverage(pos);
                            // Inside the demo box the region check is skipped, so searching there
                            // needs no downloaded region; elsewhere a missing or not yet
                            // downloaded region ends the search with a message, with the region
                            // name put in place of {{title}}.
                            if (!VtmMapView.DEMO_BOUNDING_BOX.contains(pos)) {
                                if (mapEntity == null) {
                                    return new SearchResult(resources.getString(R.string.search_position_not_belongs_to_any_region), null, Collections.emptyList());
                                } else if (mapEntity.status != MapEntity.Status.DOWNLOADED) {
                                    return new SearchResult(resources.getString(R.string.you_should_download_region).replace("{{title}}", mapEntity.name),
                                            null, Collections.emptyList());
                                }
                            }

                            Log.d("app", "distanceM = " + distanceM + ", pos = " + pos);

                            // square around the position, corners on the diagonal at distanceM * sqrt(2)
                            final BoundingBox boundingBox;
                            if (distanceM > 0) {
                                // Example: distanceM = 1000 gives dist = sqrt(2,000,000) ≈ 1414.2
                                // m; points that far away at bearings 45 and 225 lie about 1000 m
                                // north and east and 1000 m south and west, so the box spans
                                // roughly 2000 m each way.
                                final double dist = Math.sqrt(2 * distanceM * distanceM);
                                boundingBox = new BoundingBox(Arrays.asList(
                                        pos.destinationPoint(dist, 45),
                                        pos.destinationPoint(dist, 225)));
                            } else {
                                // A zero or negative distance passes a null box to queryIndexes.
                                boundingBox = null;
                            }

                            final List<String> searchIndexes = this.landmarksDao.queryIndexes(query, landmarkTypes, boundingBox);
                            final List<String> data = landmarksDao.markVisibleOrderByDistance2(pos, searchIndexes);

                            // An empty list from the second DAO call yields the no-results
                            // message, and the empty list is still delivered with it.
                            final String errorMsg = data.isEmpty() ?
                                    resources.getString(R.string.no_results_found) :
                                    null;

                            return new SearchResult(errorMsg, null, data);
                        } catch (Exception e) {
                            Log.d("app", "search", e);
                            return new SearchResult(resources.getString(R.string.search_error), null, Collections.emptyList());
                        }
                        })

                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((result) -> {

                            // Cleared before the pending check, so the replayed search starts at
                            // once instead of queueing itself again.
                            this.searching.set(false);

                            final SearchParams pendingSearch = this.pendingSearch;
                            // When a newer request is waiting, this result is thrown away unseen:
                            // it is neither saved nor shown, and only the replayed search updates
                            // the view.
                            if (pendingSearch != null) {
                                this.pendingSearch = null;
                                search(pendingSearch.query, pendingSearch.landmarkTypes, pendingSearch.distanceM);
                            } else {
                                SearchSave.getInstance()
                                        .setLastSearchResults(result.searchIndexes, result.gp, result.errorMsg);
                                searchView.setIndexData(this.landmarksDao, result.getSearchIndexes());
                                searchView.setPointShortcut(result.getGp());
                                searchView.setErrorMessage(result.errorMsg);
                            }

                        }, RxObserver::ignore);
    }
}
