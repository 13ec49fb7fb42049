/*
 * Adds spacing below the header row only; other rows get no extra offset. The header is recognised
 * by view type, which matches because the adapter also uses ItemType.toInt.
 */
package me.veldabex.boatpilot.screens.account2.pointsfaq;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import me.veldabex.boatpilot.R;

public final class SpacingDecoration extends RecyclerView.ItemDecoration {
    private static final int HEADER_TYPE = ItemType.HEADER.toInt();
    private final int mHeaderSpacing;

    public SpacingDecoration(final Context context) {
        // getDimension gives pixels as a float and the cast truncates, so 12.75 becomes 12.
        mHeaderSpacing = (int) context.getResources().getDimension(R.dimen.account_points_faq_header_spacing);
    }

    @Override
    public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
        final RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
        final int type = holder.getItemViewType();
        if (type == HEADER_TYPE) {
            outRect.bottom = mHeaderSpacing;
        }
    }
}
