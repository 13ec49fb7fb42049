/*
 * RecyclerView decoration that uses one drawable as a horizontal rule. getItemOffsets reserves the
 * drawable's intrinsic height above each row, and below the last one if asked. onDraw paints into
 * exactly those gaps, so the two methods must keep the same rules for which rows get a divider.
 */
package me.veldabex.boatpilot.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the divider between rows of a vertical list, and optionally above the first and below the
 * last row.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final boolean showFirstDivider;
    private final boolean showLastDivider;

    public DividerItemDecoration(Context context, @DrawableRes int dividerRes, boolean showFirstDivider, boolean showLastDivider) {
        this.divider = ContextCompat.getDrawable(context, dividerRes);
        this.showFirstDivider = showFirstDivider;
        this.showLastDivider = showLastDivider;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Rows being removed or not yet bound report NO_POSITION, and the method returns without
        // touching outRect.
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) return;
        int h = divider.getIntrinsicHeight();
        // Every row but the first gets a gap on top. With an intrinsic height of 2 px, row 0 gets
        // top 0 unless showFirstDivider is set, and rows 1 onward get 2.
        outRect.top = (position > 0 || showFirstDivider) ? h : 0;
        outRect.bottom = (showLastDivider && position == state.getItemCount() - 1) ? h : 0;
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        // The divider spans the list's width inside its horizontal padding.
        int right = parent.getWidth() - parent.getPaddingRight();
        int h = divider.getIntrinsicHeight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Adding translationY keeps the divider attached to a row while the row is animated.
            int top = child.getTop() + (int) child.getTranslationY();
            // A row with NO_POSITION (-1) fails both tests and gets no divider, which matches the
            // offsets skipped for it.
            if (position > 0 || (position == 0 && showFirstDivider)) {
                divider.setBounds(left, top - h, right, top);
                divider.draw(c);
            }
            if (showLastDivider && position == state.getItemCount() - 1) {
                int bottom = child.getBottom() + (int) child.getTranslationY();
                divider.setBounds(left, bottom, right, bottom + h);
                divider.draw(c);
            }
        }
    }
}
