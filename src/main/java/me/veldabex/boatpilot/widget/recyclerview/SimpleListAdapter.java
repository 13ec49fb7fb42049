/*
 * Base adapter that holds the list it shows. Subclasses bind one item per row and decide which old
 * and new items are the same entity.
 */
package me.veldabex.boatpilot.widget.recyclerview;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Adapter over a list; setItems dispatches the changes found by areItemsSame and equals.
 */
public abstract class SimpleListAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Replaced as a whole by setItems and never changed in place, so the old list the diff reads
     * stays intact.
     */
    private List<T> items = new ArrayList<>();

    public void setItems(List<T> newItems) {
        final List<T> oldItems = items;
        // The copy means later changes to the caller's list reach the adapter only through another
        // setItems.
        final List<T> copy = new ArrayList<>(newItems);
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return oldItems.size();
            }

            @Override
            public int getNewListSize() {
                return copy.size();
            }

            @Override
            public boolean areItemsTheSame(int oldPos, int newPos) {
                return areItemsSame(oldItems.get(oldPos), copy.get(newPos));
            }

            @Override
            public boolean areContentsTheSame(int oldPos, int newPos) {
                // When items are the same entity but not equal, the diff reports a change and the
                // row is rebound; this relies on T's equals.
                return Objects.equals(oldItems.get(oldPos), copy.get(newPos));
            }
        });
        // The new list must be in place before dispatching, so that binding triggered by the
        // notifications reads the new items and the new count.
        items = copy;
        diff.dispatchUpdatesTo(this);
    }

    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public final void onBindViewHolder(@NonNull VH holder, int position) {
        onBindViewHolder(holder, getItem(position), position);
    }

    protected abstract void onBindViewHolder(VH holder, T item, int position);

    protected abstract boolean areItemsSame(T oldItem, T newItem);
}
