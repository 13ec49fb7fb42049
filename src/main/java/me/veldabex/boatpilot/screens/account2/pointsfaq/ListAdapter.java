/*
 * Adapter for the FAQ list. It maps each Item's type to a view-type int, creates a header or entry
 * holder for that int, and binds the matching item by casting both sides. Clicks on entry rows go
 * through onHolderViewClick, which resolves the holder's current position to an item and hands it
 * to the listener.
 */
package me.veldabex.boatpilot.screens.account2.pointsfaq;

import android.view.ViewGroup;

import androidx.core.util.ObjectsCompat;
import androidx.recyclerview.widget.RecyclerView;

import me.veldabex.boatpilot.core.helpers.Impossibru;
import me.veldabex.boatpilot.widget.recyclerview.SimpleListAdapter;
import me.veldabex.boatpilot.widget.recyclerview.SimpleViewHolder;

final class ListAdapter extends SimpleListAdapter<Item, SimpleViewHolder> {

    public interface Listener {
        void onItemClick(Item item);
    }

    /** {@code null} means we are not listening. */
    private Listener mListener;

    public void setListener(final Listener listener) {
        mListener = listener;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // viewType comes from getItemViewType, so fromInt reverses toInt.
        final ItemType type = ItemType.fromInt(viewType);
        switch (type) {
            case HEADER: {
                return new HeaderViewHolder(parent);
            }
            case FAQ_ENTRY: {
                return new FaqEntryViewHolder(parent, holder -> onHolderViewClick(holder));
            }
            default: {
                throw new Impossibru();
            }
        }
    }

    @Override
    protected void onBindViewHolder(final SimpleViewHolder holder, final Item item, final int position) {
        // The casts rely on getItemViewType and onCreateViewHolder using the same item type, so a
        // HEADER item lands in a HeaderViewHolder.
        switch (item.getType()) {
            case HEADER: {
                final HeaderItem headerItem = (HeaderItem) item;
                ((HeaderViewHolder) holder).bind(headerItem);
                break;
            }
            case FAQ_ENTRY: {
                final FaqEntryItem faqEntryItem = (FaqEntryItem) item;
                ((FaqEntryViewHolder) holder).bind(faqEntryItem);
                break;
            }
            default: {
                throw new Impossibru();
            }
        }
    }

    @Override
    protected boolean areItemsSame(final Item oldItem, final Item newItem) {
        // As long as IDs between types do not clash, general equality works
        return ObjectsCompat.equals(oldItem.getId(), newItem.getId());
    }

    @Override
    public int getItemViewType(final int position) {
        // Header rows therefore report 1 and entry rows report 0.
        return getItem(position).getType().toInt();
    }

    private void onHolderViewClick(final RecyclerView.ViewHolder holder) {
        // Can be unreliable (e.g. RecyclerView#NO_POSITION -1 or number if greater than item count) at this point,
        // so double check
        final int adapterPosition = holder.getAdapterPosition();
        // A null listener, which is what onDestroy sets, drops the click.
        if (mListener != null && adapterPosition != RecyclerView.NO_POSITION && adapterPosition < getItemCount()) {
            final Item item = getItem(adapterPosition);
            mListener.onItemClick(item);
        }
    }
}
