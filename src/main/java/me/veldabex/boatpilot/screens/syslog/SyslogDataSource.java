/*
 * Supplies log entries to the paging library by asking the view model for a range of its query and
 * handing the list back. The initial load also tells the view model whether anything was found.
 */
package me.veldabex.boatpilot.screens.syslog;

import androidx.annotation.NonNull;
import androidx.paging.PositionalDataSource;

import me.veldabex.boatpilot.core.domain.entity.LogEntry;

/**
 * Positional source whose positions are offsets into the view model's filtered log query.
 */
public class SyslogDataSource extends PositionalDataSource<LogEntry> {
    final SyslogViewModel viewModel;

    public SyslogDataSource(SyslogViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void loadInitial(@NonNull LoadInitialParams params, @NonNull LoadInitialCallback<LogEntry> callback) {
        viewModel.obtainRecordsRange(params.requestedStartPosition, params.requestedLoadSize, list -> {
            // An empty first page is placed at position 0, and its emptiness also sets the view
            // model's empty flag, which the fragment uses to show its empty message.
            callback.onResult(list, list.isEmpty() ? 0 : params.requestedStartPosition);
            viewModel.empty.postValue(list.isEmpty());
        });
    }

    @Override
    public void loadRange(@NonNull LoadRangeParams params, @NonNull LoadRangeCallback<LogEntry> callback) {
        // Later pages pass their list straight through and leave the empty flag unchanged.
        viewModel.obtainRecordsRange(params.startPosition, params.loadSize, callback::onResult);
    }
}
