package me.veldabex.boatpilot.screens.account2.points.list;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import me.veldabex.boatpilot.screens.account2.points.entity.TransactionsBlockItem;
import me.veldabex.boatpilot.widget.recyclerview.SimpleViewHolder;

/**
 * Nests a vertical list of transaction items in one outer row, with the same spacing as the outer
 * list.
 */
final class TransactionsBlockViewHolder extends SimpleViewHolder {

    private final ItemAdapter mAdapter = new ItemAdapter();

    public TransactionsBlockViewHolder(@NonNull ViewGroup parent, @Nullable ItemAdapter.Listener listener) {
        // The RecyclerView itself is the row view, so no layout is inflated.
        super(new RecyclerView(parent.getContext()));

        final RecyclerView recyclerView = (RecyclerView) this.itemView;

        Context context = parent.getContext();
        // Full width and content height let the whole block be laid out in the outer list.
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new ItemSpacingsDecoration(context));
        recyclerView.setAdapter(mAdapter);
        // Scrolling is off so gestures scroll the outer list, not this block.
        recyclerView.setNestedScrollingEnabled(false);
        // A null listener means inner item clicks are ignored.
        mAdapter.setListener(listener);
    }

    public void bind(@NonNull TransactionsBlockItem item) {
        mAdapter.setItems(item.getItems());
    }
}
