/*
 * Lets track rows be reordered by long-press dragging up or down, with swiping off. Each move
 * reports the source and target adapter positions to a Callback, which owns the actual reordering.
 * Drag start and end are forwarded to TrackItemViewHolder so the row's background changes while it
 * is dragged.
 */
package me.veldabex.boatpilot.map.sidebar.tracks2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class TrackDragController extends ItemTouchHelper.Callback {

    private final Callback fCallback;

    public TrackDragController(Callback fCallback) {
        this.fCallback = fCallback;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        final int fLongPressDrag = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        // Drag directions are up and down; swipe flags are 0.
        return makeMovementFlags(fLongPressDrag, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
        try {
            // Positions are passed as given, including -1 (RecyclerView.NO_POSITION) for a holder
            // without one; callback exceptions are swallowed, and true is returned regardless.
            fCallback.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        } catch (Exception ignore) {
        }
        return true;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        // On return to idle the holder is null, so only the start of a drag sets the drag colour;
        // clearView restores it.
        if ((actionState != ItemTouchHelper.ACTION_STATE_IDLE) && (viewHolder instanceof Tracks2Adapter.TrackItemViewHolder)) {
            ((Tracks2Adapter.TrackItemViewHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // super runs first to reset the item view, then the normal background is applied.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof Tracks2Adapter.TrackItemViewHolder) {
            ((Tracks2Adapter.TrackItemViewHolder) viewHolder).onItemClear();
        }
    }

    public interface Callback {

        void onItemMove(int fromPosition, int toPosition);
    }
}
