/*
 * Shows MapItem rows in a RecyclerView as header or map views. Layout resource ids serve as view
 * types, so onCreateViewHolder inflates the view type directly. setItems replaces the whole list
 * but reports only the differences found by MapItemDiffUtilCallback. Map holders receive the
 * action callback when they are created.
 */
package me.veldabex.boatpilot.map.sidebar.maps;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.map.sidebar.maps.holder.HeaderViewHolder;
import me.veldabex.boatpilot.map.sidebar.maps.holder.MapItemViewHolder;

public class MapsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = R.layout.item_region_header;
    private static final int TYPE_ITEM = R.layout.item_map;
    private final ArrayList<MapItem> data = new ArrayList<>();
    /**
     * Read only when a map holder is created, so it must be set before the RecyclerView first
     * creates holders.
     */
    private MapItemActionCallback callback;

    public void setCallback(MapItemActionCallback callback) {
        this.callback = callback;
    }

    public void setItems(ArrayList<MapItem> items) {
        // The diff must run before data is cleared, because the callback reads this same list;
        // clearing first would compare against an empty old list.
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new MapItemDiffUtilCallback(data, items));
        data.clear();
        if (items != null)
            data.addAll(items);
        diff.dispatchUpdatesTo(this);
    }

    public int positionByMapId(String id) {
        if (id != null) {
            // index counts header rows too, so the result is an adapter position. -1 means a null
            // id or no match.
            int index = 0;
            for (MapItem item : data) {
                if (item != null && !item.isHeader() && id.equals(item.getMap().id))
                    return index;
                index++;
            }
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_HEADER:
                ((HeaderViewHolder) holder).bind(data.get(position));
                break;
            case TYPE_ITEM:
                ((MapItemViewHolder) holder).bind(data.get(position));
                break;
            default:
                throw new RuntimeException("Unsupported viewType");
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);

        switch (viewType) {
            case TYPE_HEADER:
                return new HeaderViewHolder(view);
            case TYPE_ITEM:
                return new MapItemViewHolder(view, callback);
            default:
                throw new RuntimeException("Unsupported viewType");
        }
    }

    @Override
    public int getItemViewType(int position) {
        final MapItem item = data.get(position);
        return item.isHeader() ? TYPE_HEADER : TYPE_ITEM;
    }

    /**
     * Any lookup failure, such as a -1 or out-of-range position, yields null instead of an
     * exception.
     */
    public MapItem getItem(int position) {
        try {
            return data.get(position);
        } catch (Exception ignored) {
        }
        return null;
    }
}
