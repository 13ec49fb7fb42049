/*
 * Holds a section-header row of the maps list: the constructor resolves titleTextView through
 * ButterKnife, and bind copies the item's header title into it.
 */
package me.veldabex.boatpilot.map.sidebar.maps.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.map.sidebar.maps.MapItem;

public class HeaderViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.titleTextView) TextView titleTextView;

    public HeaderViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

    public void bind(MapItem item) {
        // Runs on every bind, so a recycled header shows the current item's title.
        titleTextView.setText(item.getHeaderTitle());
    }
}
