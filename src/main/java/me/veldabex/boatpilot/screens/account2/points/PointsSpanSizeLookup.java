/*
 * Gives a GridLayoutManager the column span of each adapter position by comparing the adapter's
 * view type for that position with the header type.
 */
package me.veldabex.boatpilot.screens.account2.points;

import androidx.recyclerview.widget.GridLayoutManager;

import me.veldabex.boatpilot.screens.account2.points.entity.ItemType;
import me.veldabex.boatpilot.screens.account2.points.list.ItemAdapter;

/**
 * Headers take the whole row; blocks and prizes share it.
 */
final class PointsSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    /**
     * A header spans this many columns, so it fills its row exactly when this value equals the
     * grid's span count.
     */
    private final int mMaxSpanCount;
    private final ItemAdapter mAdapter;

    PointsSpanSizeLookup(int maxSpanCount, ItemAdapter adapter) {
        mMaxSpanCount = maxSpanCount;
        mAdapter = adapter;
    }

    @Override
    public int getSpanSize(int position) {
        // With maxSpanCount 3, a header at position 0 takes all 3 columns, and the items after it
        // take 1 each, so three of them fit on a row.
        return mAdapter.getItemViewType(position) == ItemType.HEADER.toInt() ? mMaxSpanCount : 1;
    }
}
