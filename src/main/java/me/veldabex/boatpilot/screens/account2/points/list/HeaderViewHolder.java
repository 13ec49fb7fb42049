/*
 * Renders a section header: the parent class inflates the header layout and its title text view
 * gets the item's title.
 */
package me.veldabex.boatpilot.screens.account2.points.list;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.screens.account2.points.entity.HeaderItem;
import me.veldabex.boatpilot.widget.recyclerview.SimpleViewHolder;

final class HeaderViewHolder extends SimpleViewHolder {

    /**
     * Runs after the super constructor inflates the layout, so the lookup finds the view inside
     * it.
     */
    private final TextView mTextView = (TextView) itemView.findViewById(R.id.text_view_header);

    public HeaderViewHolder(@NonNull ViewGroup parent) {
        super(R.layout.layout_account_header, parent);
    }

    public void bind(@NonNull HeaderItem item) {
        mTextView.setText(item.getTitle());
    }
}
