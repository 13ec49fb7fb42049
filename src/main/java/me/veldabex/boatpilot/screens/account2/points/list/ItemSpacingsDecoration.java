/*
 * Sets only the bottom gap under each row, picked from the row's view type and the type of the row
 * after it. Headers always get the header gap, a row followed by a different type or by nothing
 * gets the block gap, and runs of prizes, transactions or questions get their own gap between
 * members. For example the types HEADER, PRIZE, PRIZE, FAQ_QUESTION get header, prize, block and
 * block gaps.
 */
package me.veldabex.boatpilot.screens.account2.points.list;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.screens.account2.points.entity.ItemType;

public final class ItemSpacingsDecoration extends RecyclerView.ItemDecoration {


    /**
     * Stands for the missing row after the last one, so the last row falls into the block-gap case
     * as long as no ItemType maps to this value.
     */
    private static final int NO_TYPE = Integer.MIN_VALUE;

    private static final int TYPE_HEADER = ItemType.HEADER.toInt();

    private static final int TYPE_PRIZE = ItemType.PRIZE.toInt();

    private static final int TYPE_TRANSACTION = ItemType.TRANSACTION.toInt();

    private static final int TYPE_QUESTION = ItemType.FAQ_QUESTION.toInt();

    private final int mHeaderBottomSpacing;

    private final int mBlocksBottomSpacing;

    private final int mPrizeBottomSpacing;

    private final int mTransactionBottomSpacing;

    private final int mQuestionBottonSpacing;

    public ItemSpacingsDecoration(@NonNull Context context) {
        final Resources resources = context.getResources();
        // getDimension gives pixels as a float; the cast drops the fraction.
        mHeaderBottomSpacing = (int) resources.getDimension(R.dimen.account_points_header_spacing);
        mBlocksBottomSpacing = (int) resources.getDimension(R.dimen.account_points_blocks_spacing);
        mPrizeBottomSpacing = (int) resources.getDimension(R.dimen.account_points_prize_spacing);
        mTransactionBottomSpacing = (int) resources.getDimension(R.dimen.account_points_transaction_spacing);
        mQuestionBottonSpacing = (int) resources.getDimension(R.dimen.account_points_question_spacing);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        final int position = parent.getChildAdapterPosition(view);

        if (position != RecyclerView.NO_POSITION) {
            final RecyclerView.Adapter adapter = parent.getAdapter();
            final int itemViewType = adapter.getItemViewType(position);
            final int itemCount = adapter.getItemCount();
            final int nextItemPosition = position + 1;
            final int nextItemViewType;

            if (nextItemPosition < itemCount) {
                nextItemViewType = adapter.getItemViewType(nextItemPosition);
            } else {
                nextItemViewType = NO_TYPE;
            }

            // Rows that match no branch, such as two USER_POINTS rows in a row, keep the bottom
            // value passed in.
            if (itemViewType == TYPE_HEADER) {
                outRect.bottom = mHeaderBottomSpacing;
            } else if (itemViewType != nextItemViewType) {
                outRect.bottom = mBlocksBottomSpacing;
            } else if (itemViewType == TYPE_PRIZE) {
                outRect.bottom = mPrizeBottomSpacing;
            } else if (itemViewType == TYPE_TRANSACTION) {
                outRect.bottom = mTransactionBottomSpacing;
            } else if (itemViewType == TYPE_QUESTION) {
                outRect.bottom = mQuestionBottonSpacing;
            }
        }
    }
}
