/*
 * Shows a HeaderItem's title in the header row's single text view. The view is looked up once at
 * construction and reused on each bind.
 */
package me.veldabex.boatpilot.screens.account2.pointsfaq;

import android.view.ViewGroup;
import android.widget.TextView;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.widget.recyclerview.SimpleViewHolder;

final class HeaderViewHolder extends SimpleViewHolder {
    private TextView mTextView;

    public HeaderViewHolder(final ViewGroup parent) {
        super(R.layout.layout_account_header, parent);
        mTextView = itemView.findViewById(R.id.text_view_header);
    }

    public void bind(final HeaderItem headerItem) {
        mTextView.setText(headerItem.getTitle());
    }
}
