/*
 * Binds menu entries to recycler rows and reports taps on them to one listener. Each bound holder
 * gets a callback into onItemClick, which maps the holder's current position back to an entry.
 * Recycled holders are unbound so they drop that callback.
 */
package me.veldabex.boatpilot.screens.account2.menu;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import me.veldabex.boatpilot.widget.recyclerview.SimpleListAdapter;

public final class MenuAdapter extends SimpleListAdapter<MenuItem, MenuItemViewHolder> {

    private OnItemClickListener mItemClickListener;

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public MenuItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MenuItemViewHolder(parent);
    }

    @Override
    protected void onBindViewHolder(MenuItemViewHolder holder,
                                    MenuItem item, int position) {
        holder.bind(item, this::onItemClick);
    }

    @Override
    public void onViewRecycled(MenuItemViewHolder holder) {
        super.onViewRecycled(holder);

        holder.unbind();
    }

    @Override
    protected boolean areItemsSame(MenuItem old, MenuItem item) {
        // Only ids are compared, so entries with equal ids count as the same row even when title,
        // icon or selection differ.
        return old.getId() == item.getId();
    }

    private void onItemClick(RecyclerView.ViewHolder holder) {
        int position = holder.getAdapterPosition();
        // The position can be NO_POSITION or out of range while the list is changing, so it is
        // checked before the lookup; taps with no listener set are dropped.
        if (position != RecyclerView.NO_POSITION && position < getItemCount()
                && mItemClickListener != null) {
            MenuItem item = getItem(position);
            mItemClickListener.onItemClick(item);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(@NonNull MenuItem menuItem);
    }
}
