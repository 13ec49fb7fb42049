/*
 * Shows device menu items in a RecyclerView, one MenuItemViewHolder per row, with each holder
 * reading its data from the shared KeeperSettingsAdapter. A row click goes from the holder's
 * callback into onItemClick. That method turns the holder's current adapter position into an item
 * and passes the item and the holder to the listener.
 */
package me.veldabex.boatpilot.screens.keeper_settings3.menu;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

import me.veldabex.boatpilot.screens.keeper_settings3.KeeperSettingsAdapter;
import me.veldabex.boatpilot.widget.recyclerview.SimpleListAdapter;

public class MenuAdapter extends SimpleListAdapter<MenuItem, MenuItemViewHolder> {

    private final OnItemClickListener itemClickListener;
    private final KeeperSettingsAdapter keeperSettingsAdapter;

    public interface OnItemClickListener {
        void onItemClick(MenuItem item, MenuItemViewHolder holder);
    }

    public MenuAdapter(KeeperSettingsAdapter keeperSettingsAdapter, OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        this.keeperSettingsAdapter = keeperSettingsAdapter;

    }

    @Override
    protected void onBindViewHolder(MenuItemViewHolder viewHolder, MenuItem item, int position) {
        viewHolder.bind(item);
    }

    @Override
    protected boolean areItemsSame(MenuItem item, MenuItem other) {
        // Rows are matched by ip alone, so two MenuItem objects with the same ip but different ids
        // count as the same row.
        return Objects.equals(item.ip, other.ip);
    }

    @Override
    public MenuItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every holder gets the same KeeperSettingsAdapter and sends its click back through this
        // adapter rather than straight to the listener.
        return new MenuItemViewHolder(parent, keeperSettingsAdapter, holder -> MenuAdapter.this.onItemClick(holder));
    }

    private void onItemClick(RecyclerView.ViewHolder holder) {
        int position = holder.getAdapterPosition();
        // A click can arrive after the holder is detached or the list has shrunk, so a position of
        // NO_POSITION or past the end is dropped.
        if (position != RecyclerView.NO_POSITION && position < getItemCount()) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(getItem(position), (MenuItemViewHolder) holder);
            }
        }
    }
}
