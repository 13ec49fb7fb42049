/*
 * Renders one FAQ row as a title plus a description that shows only while the item is expanded,
 * with a left icon marking the state. A click anywhere on the row reports this holder to the
 * listener, so the receiver can look up the holder's current adapter position.
 */
package me.veldabex.boatpilot.screens.account2.pointsfaq;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.widget.recyclerview.OnViewClickListener;
import me.veldabex.boatpilot.widget.recyclerview.SimpleViewHolder;

final class FaqEntryViewHolder extends SimpleViewHolder {
    @BindView(R.id.title) TextView mTitleTextView;
    @BindView(R.id.description) TextView mDescriptionTextView;

    public FaqEntryViewHolder(final ViewGroup parent, final OnViewClickListener onClickListener) {
        super(R.layout.layout_points_faq_entry, parent);
        ButterKnife.bind(this, itemView);
        if (onClickListener != null) {
            itemView.setOnClickListener(view -> onClickListener.onViewClick(this));
        }
    }

    public void bind(final FaqEntryItem item) {
        mTitleTextView.setText(item.getTitle());
        mDescriptionTextView.setText(item.getDescription());
        // Update UI based on expanded / hidden state
        final int visibility = item.isExpanded() ? View.VISIBLE : View.GONE;
        mDescriptionTextView.setVisibility(visibility);
        // Both branches set the icon and the visibility on every bind because holders are
        // recycled: a row last used for an expanded item would otherwise keep its open state. GONE
        // also removes the description's space.
        if (item.isExpanded()) {
            mTitleTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_quest_clicked, 0, 0, 0);
        } else {
            mTitleTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_quest, 0, 0, 0);
        }
    }
}
