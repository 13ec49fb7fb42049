/*
 * Drives the points screen list: each Item reports an ItemType, getItemViewType turns it into an
 * int, onCreateViewHolder turns that int back into the matching holder, and onBindViewHolder casts
 * both item and holder by the same type before binding. Clicks reach the outside Listener by two
 * routes: single-row holders call onHolderViewClick with themselves, which maps the holder back to
 * its item by adapter position, while the two block holders get mInternalListener for their own
 * nested ItemAdapter. The same class serves as both the outer and the nested adapter.
 */
package me.veldabex.boatpilot.screens.account2.points.list;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;
import androidx.recyclerview.widget.RecyclerView;

import me.veldabex.boatpilot.core.helpers.Impossibru;
import me.veldabex.boatpilot.screens.account2.points.entity.FaqButtonItem;
import me.veldabex.boatpilot.screens.account2.points.entity.FaqQuestionItem;
import me.veldabex.boatpilot.screens.account2.points.entity.HeaderItem;
import me.veldabex.boatpilot.screens.account2.points.entity.Item;
import me.veldabex.boatpilot.screens.account2.points.entity.ItemType;
import me.veldabex.boatpilot.screens.account2.points.entity.PointsAndFaqItem;
import me.veldabex.boatpilot.screens.account2.points.entity.PrizeItem;
import me.veldabex.boatpilot.screens.account2.points.entity.TransactionItem;
import me.veldabex.boatpilot.screens.account2.points.entity.TransactionsBlockItem;
import me.veldabex.boatpilot.screens.account2.points.entity.UserPointsItem;
import me.veldabex.boatpilot.widget.recyclerview.SimpleListAdapter;
import me.veldabex.boatpilot.widget.recyclerview.SimpleViewHolder;

public final class ItemAdapter extends SimpleListAdapter<Item, SimpleViewHolder> {

    public interface Listener {

        void onItemClick(@NonNull Item item);
    }

    private Listener mListener;

    /**
     * Passed to nested block holders instead of mListener itself; it reads mListener at click
     * time, so a listener set or replaced after those holders were created still receives nested
     * clicks.
     */
    private Listener mInternalListener = new Listener() {

        @Override
        public void onItemClick(@NonNull Item item) {
            if (mListener != null) mListener.onItemClick(item);
        }
    };


    public void setListener(@Nullable Listener listener) {
        mListener = listener;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type came from getItemViewType, so fromInt must give back the ItemType that
        // toInt produced.
        final ItemType type = ItemType.fromInt(viewType);

        switch (type) {
            case HEADER:
                return new HeaderViewHolder(parent);
            case TRANSACTION:
                return new TransactionViewHolder(parent);
            case PRIZE:
                return new PrizeViewHolder(parent, holder -> onHolderViewClick(holder));
            case FAQ_QUESTION:
                return new FaqQuestionViewHolder(parent, holder -> onHolderViewClick(holder));
            case USER_POINTS:
                return new UserPointsViewHolder(parent);
            case TRANSACTIONS_BLOCK:
                return new TransactionsBlockViewHolder(parent, mInternalListener);
            case POINT_AND_FAQ:
                return new PointsAndFaqViewHolder(parent, mInternalListener);
            case FAQ_BUTTON:
                return new FaqButtonViewHolder(parent, holder -> onHolderViewClick(holder));
            default:
                throw new Impossibru();
        }
    }

    @Override
    protected void onBindViewHolder(SimpleViewHolder viewHolder, Item item, int position) {
        // The holder was made for this item's own type, so each pair of casts matches as long as
        // each item's class agrees with its getItemType.
        switch (item.getItemType()) {
            case HEADER:
                HeaderItem headerItem = (HeaderItem) item;
                ((HeaderViewHolder) viewHolder).bind(headerItem);
                break;
            case TRANSACTION:
                TransactionItem transactionItem = (TransactionItem) item;
                ((TransactionViewHolder) viewHolder).bind(transactionItem);
                break;
            case PRIZE:
                PrizeItem prizeItem = (PrizeItem) item;
                ((PrizeViewHolder) viewHolder).bind(prizeItem);
                break;
            case FAQ_QUESTION:
                FaqQuestionItem faqQuestionItem = (FaqQuestionItem) item;
                ((FaqQuestionViewHolder) viewHolder).bind(faqQuestionItem);
                break;
            case USER_POINTS:
                UserPointsItem userPointsItem = (UserPointsItem) item;
                ((UserPointsViewHolder) viewHolder).bind(userPointsItem);
                break;
            case TRANSACTIONS_BLOCK:
                TransactionsBlockItem transactionsBlockItem = (TransactionsBlockItem) item;
                ((TransactionsBlockViewHolder) viewHolder).bind(transactionsBlockItem);
                break;
            case POINT_AND_FAQ:
                PointsAndFaqItem pointsAndFaqItem = (PointsAndFaqItem) item;
                ((PointsAndFaqViewHolder) viewHolder).bind(pointsAndFaqItem);
                break;
            case FAQ_BUTTON:
                FaqButtonItem faqButtonItem = (FaqButtonItem) item;
                ((FaqButtonViewHolder) viewHolder).bind(faqButtonItem);
                break;
            default:
                throw new Impossibru();
        }
    }

    @Override
    protected boolean areItemsSame(Item oldItem, Item newItem) {
        // Rows count as the same when their ids are equal; ObjectsCompat.equals also treats two
        // null ids as equal.
        return ObjectsCompat.equals(oldItem.getId(), newItem.getId());
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getItemType().toInt();
    }

    private void onHolderViewClick(@NonNull RecyclerView.ViewHolder viewHolder) {
        // Position is read at click time rather than captured at creation, because recycling moves
        // holders between items.
        final int position = viewHolder.getAdapterPosition();

        // NO_POSITION comes up while the row's position is unknown, such as during a pending
        // removal; the size check keeps getItem from indexing past a list that just shrank.
        if (mListener != null && position != RecyclerView.NO_POSITION && position < getItemCount()) {
            final Item item = getItem(position);
            mListener.onItemClick(item);
        }
    }
}
