/*
 * List adapter over an in-memory copy of BookmarkItems; setData replaces the whole list and
 * removeItem drops one row, each notifying the list so it redraws.
 */
package me.veldabex.boatpilot.map.sidebar.bookmarks;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
final class BookmarksAdapter extends BaseAdapter {
    private final List<BookmarkItem> mItems = new ArrayList<>();

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public BookmarkItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mItems.get(position).getId();
    }

    /**
     * Reuses the holder stored in a recycled view's tag, so every view returned here must carry
     * its holder as tag; the tag is set each time so new views keep that true.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder itemViewHolder = convertView == null ?
                new ItemViewHolder(parent) :
                (ItemViewHolder) convertView.getTag();
        itemViewHolder.mItemView.setTag(itemViewHolder);
        itemViewHolder.bind(getItem(position));
        return itemViewHolder.mItemView;
    }

    void setData(List<BookmarkItem> data) {
        mItems.clear();
        mItems.addAll(data);
        notifyDataSetChanged();
    }

    void removeItem(int position) {
        mItems.remove(position);
        notifyDataSetChanged();
    }

}
