/*
 * Shows a PointsAndFaqItem's child items as a list nested in the outer row: the row view is a
 * RecyclerView built in code, with its own ItemAdapter and the same spacing rules, and bind swaps
 * that adapter's items for the item's list.
 */
package me.veldabex.boatpilot.screens.account2.points.list;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import me.veldabex.boatpilot.screens.account2.points.entity.PointsAndFaqItem;
import me.veldabex.boatpilot.widget.recyclerview.SimpleViewHolder;

final class PointsAndFaqViewHolder extends SimpleViewHolder {

    private final ItemAdapter mAdapter = new ItemAdapter();

    public PointsAndFaqViewHolder(@NonNull ViewGroup parent, @Nullable ItemAdapter.Listener listener) {
        super(new RecyclerView(parent.getContext()));

        final RecyclerView recyclerView = (RecyclerView) this.itemView;

        Context context = parent.getContext();
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new ItemSpacingsDecoration(context));
        recyclerView.setAdapter(mAdapter);
        // Turned off so the nested list, sized to its content, does not scroll on its own and the
        // outer list takes the gestures.
        recyclerView.setNestedScrollingEnabled(false);
        mAdapter.setListener(listener);
    }

    public void bind(@NonNull PointsAndFaqItem item) {
        mAdapter.setItems(item.getItems());
    }
}
