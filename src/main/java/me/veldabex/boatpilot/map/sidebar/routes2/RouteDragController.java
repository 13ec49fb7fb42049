/*
 * Lets the user reorder rows of a vertical RecyclerView by long-pressing and dragging them up or
 * down, with swiping turned off. Each step of a drag is passed to the Callback as a pair of
 * adapter positions. The dragged row is tinted while held and restored when dropped, through the
 * RouteItemViewHolder hooks.
 */
package me.veldabex.boatpilot.map.sidebar.routes2;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class RouteDragController extends ItemTouchHelper.Callback {
    private final Callback callback;

    public RouteDragController(Callback callback) {
        this.callback = callback;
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
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        // Only vertical drag directions are enabled, and the swipe flags are zero to match
        // isItemViewSwipeEnabled returning false.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Exceptions from the callback are dropped and true is always returned, so ItemTouchHelper
        // treats every move as applied. Positions can be NO_POSITION (-1) during layout, which a
        // range check like the one in Routes2Adapter.moveItem rejects.
        try {
            callback.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        } catch (Exception ignore) {}
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // With swiping disabled, any non-idle state here is a drag, so the held row gets the drag
        // background.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof Routes2Adapter.RouteItemViewHolder)
                //item is selected
                ((Routes2Adapter.RouteItemViewHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof Routes2Adapter.RouteItemViewHolder)
            //item dropped
            ((Routes2Adapter.RouteItemViewHolder) viewHolder).onItemClear();
    }

    public interface Callback {
        void onItemMove(int fromPosition, int toPosition);
    }
}
