/*
 * Holds one menu row whose root view is a single TextView showing the entry's title, icon and
 * selection. The click listener is installed once, in the constructor. It forwards to whatever
 * callback the latest bind supplied, and after unbind clicks do nothing until the next bind.
 */
package me.veldabex.boatpilot.screens.account2.menu;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.widget.recyclerview.OnViewClickListener;
import me.veldabex.boatpilot.widget.recyclerview.SimpleViewHolder;

final class MenuItemViewHolder extends SimpleViewHolder {

    private OnViewClickListener mClickListener;
    private TextView mTextView;

    public MenuItemViewHolder(ViewGroup parent) {
        super(R.layout.layout_account_menu_item, parent);

        // The layout's root view must be a TextView, or this cast throws.
        mTextView = (TextView) itemView;

        itemView.setOnClickListener(v -> {
            if (mClickListener != null) {
                mClickListener.onViewClick(MenuItemViewHolder.this);
            }
        });
    }

    public void bind(@NonNull MenuItem item,
                     @NonNull OnViewClickListener clickListener) {
        mClickListener = clickListener;
        mTextView.setText(item.getTitle());
        // Selection is shown through the view's activated state.
        mTextView.setActivated(item.isSelected());
        // The icon takes the left slot; a null icon leaves that slot empty.
        mTextView.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
    }

    public void unbind() {
        mClickListener = null;
    }
}
