/*
 * Pages landmarks for a paged list from a fixed list of ids, asking the landmark DAO for one
 * window of that list on each load. Both loads fall back to an empty result when the DAO returns
 * nothing or throws SQLException, so a failed query shows up as an empty page rather than an
 * error.
 */
package me.veldabex.boatpilot.map.search;

import androidx.annotation.NonNull;
import androidx.paging.PositionalDataSource;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import me.veldabex.boatpilot.core.domain.dao.LandmarkDao;
import me.veldabex.boatpilot.core.domain.entity.Landmark;

public class IndexedLandmarkDataSource extends PositionalDataSource<Landmark> {

    private final LandmarkDao landmarkDao;
    private final List<String> indexData;

    public IndexedLandmarkDataSource(LandmarkDao landmarkDao, List<String> indexData) {
        this.landmarkDao = landmarkDao;
        this.indexData = indexData;
    }

    @Override
    public void loadInitial(@NonNull final LoadInitialParams params, @NonNull final LoadInitialCallback<Landmark> callback) {
        try {
            List<Landmark> results = landmarkDao.searchResultsPage(indexData, params.requestedStartPosition, params.requestedLoadSize);
            if (results.size() > 0) {
                // Gives the total as the size of the id list: with 35 ids and a request for 10
                // items at position 20, the list learns that 35 rows exist and places this page at
                // 20.
                callback.onResult(results, params.requestedStartPosition, indexData.size());
                return;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Empty initial load at position 0, reported without a total count.
        callback.onResult(Collections.<Landmark>emptyList(), 0);
    }

    @Override
    public void loadRange(@NonNull final LoadRangeParams params, @NonNull final LoadRangeCallback<Landmark> callback) {
        try {
            List<Landmark> results = landmarkDao.searchResultsPage(indexData, params.startPosition, params.loadSize);
            if (results.size() > 0) {
                callback.onResult(results);
                return;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        callback.onResult(Collections.<Landmark>emptyList());
    }
}
