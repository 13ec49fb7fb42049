/*
 * Holds the FAQ button row of the points list; it shows no item data, so its only job is to report
 * taps on the whole row, as this holder, to the listener given at creation.
 */
package me.veldabex.boatpilot.screens.account2.points.list;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.screens.account2.points.entity.FaqButtonItem;
import me.veldabex.boatpilot.widget.recyclerview.OnViewClickListener;
import me.veldabex.boatpilot.widget.recyclerview.SimpleViewHolder;

final class FaqButtonViewHolder extends SimpleViewHolder {

    public FaqButtonViewHolder(@NonNull ViewGroup parent, @Nullable OnViewClickListener listener) {
        super(R.layout.layout_faq_button, parent);
        ButterKnife.bind(this, itemView);

        // With a null listener the row gets no click handler at all.
        if (listener != null) itemView.setOnClickListener(view -> listener.onViewClick(FaqButtonViewHolder.this));
    }

    public void bind(@NonNull FaqButtonItem item) {
    }
}
