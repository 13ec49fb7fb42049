/*
 * Positional paging source that reads track records through the shared TracksDbHelperCln instance.
 * Both loads pass a start position and size to getTrackRecords, whose callback receives a pair:
 * the total record count first, then the records.
 */
package me.veldabex.boatpilot.screens.tracklog;

import androidx.annotation.NonNull;
import androidx.paging.PositionalDataSource;

import me.veldabex.boatpilot.core.domain.TracksDbHelperCln;
import me.veldabex.boatpilot.core.domain.entity.TrackRecordEntity;

class TrackDataSource extends PositionalDataSource<TrackRecordEntity> {

    final TracksDbHelperCln dbHelper;

    TrackDataSource() {
        dbHelper = TracksDbHelperCln.getInstance();
    }

    @Override
    public void loadInitial(@NonNull LoadInitialParams params, @NonNull LoadInitialCallback<TrackRecordEntity> callback) {
        // The first load reports its start position and the total count from the pair, which lets
        // the PagedList size itself and place placeholders for rows not yet loaded.
        dbHelper.getTrackRecords(params.requestedStartPosition, params.requestedLoadSize,
                rvtPair -> callback.onResult(rvtPair.second, params.requestedStartPosition, rvtPair.first.intValue())
        );
    }

    @Override
    public void loadRange(@NonNull LoadRangeParams params, @NonNull LoadRangeCallback<TrackRecordEntity> callback) {
        // Later range loads only need the records; the count in the pair is ignored.
        dbHelper.getTrackRecords(params.startPosition, params.loadSize,
                rvtPair -> callback.onResult(rvtPair.second)
        );
    }
}
