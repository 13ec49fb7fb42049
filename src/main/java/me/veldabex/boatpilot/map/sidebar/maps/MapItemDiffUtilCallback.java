/*
 * Tells DiffUtil how two MapItem lists relate. Two rows are the same item when both are headers
 * with equal titles, or both are map rows with equal map ids. Their contents are unchanged only
 * when MapItem.equals holds.
 */
package me.veldabex.boatpilot.map.sidebar.maps;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;
import java.util.Objects;

public class MapItemDiffUtilCallback extends DiffUtil.Callback {
    private final List<MapItem> oldList;
    private final List<MapItem> newList;

    public MapItemDiffUtilCallback(List<MapItem> oldList, List<MapItem> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        MapItem oldItem = oldList.get(oldItemPosition);
        MapItem newItem = newList.get(newItemPosition);
        // Requiring the isHeader flags to agree keeps a header from matching a map row, so such a
        // swap is reported as a removal plus an insertion.
        return oldItem.isHeader()
                ? (oldItem.isHeader() == newItem.isHeader()) && Objects.equals(oldItem.getHeaderTitle(), newItem.getHeaderTitle())
                : (oldItem.isHeader() == newItem.isHeader()) && Objects.equals(oldItem.getMap().id, newItem.getMap().id);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return Objects.equals(oldList.get(oldItemPosition), newList.get(newItemPosition));
    }
}
