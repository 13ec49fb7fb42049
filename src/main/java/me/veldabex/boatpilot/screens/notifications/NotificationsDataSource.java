/*
 * Serves PagedList page requests by passing each position and size to the view model's
 * obtainRange. The first load also reports to the view model whether there is anything to show.
 */
package me.veldabex.boatpilot.screens.notifications;

import androidx.annotation.NonNull;
import androidx.paging.PositionalDataSource;

import me.veldabex.boatpilot.core.domain.entity.Notification;

public class NotificationsDataSource extends PositionalDataSource<Notification> {
    final NotificationsViewModel viewModel;

    public NotificationsDataSource(NotificationsViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void loadInitial(@NonNull LoadInitialParams params, @NonNull LoadInitialCallback<Notification> callback) {
        // Only a non-empty first page is handed to the paging callback. The empty flag is posted
        // in both cases, so the fragment can swap the list for the placeholder text.
        viewModel.obtainRange(params.requestedStartPosition, params.requestedLoadSize, list -> {
            if (!list.isEmpty()) {
                callback.onResult(list, params.requestedStartPosition);
            }
            viewModel.empty.postValue(list.isEmpty());
        });
    }

    @Override
    public void loadRange(@NonNull LoadRangeParams params, @NonNull LoadRangeCallback<Notification> callback) {
        // Later pages are passed through unchanged, even when they are empty.
        viewModel.obtainRange(params.startPosition, params.loadSize, callback::onResult);
    }
}
