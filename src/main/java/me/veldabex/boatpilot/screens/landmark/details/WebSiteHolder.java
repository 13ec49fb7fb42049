/*
 * Details-screen row showing a website entry as an icon beside text, both taken from a WebSiteItem
 * on bind. Only the text view is clickable. A tap there reports this holder to the listener given
 * at construction, while the icon does not respond.
 */
package me.veldabex.boatpilot.screens.landmark.details;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.widget.recyclerview.OnViewClickListener;

public final class WebSiteHolder extends RecyclerView.ViewHolder {

    private final ImageView icon;
    private final TextView text;

    WebSiteHolder(@NonNull ViewGroup parent,
                  @NonNull OnViewClickListener onViewClickListener) {
        super(createView(parent));
        icon = itemView.findViewById(R.id.iconWebSite);
        text = itemView.findViewById(R.id.tvWebSite);
        text.setOnClickListener(v -> onViewClickListener.onViewClick(this));
    }

    public void bind(WebSiteItem item) {
        icon.setImageResource(item.getIconResId());
        text.setText(item.getText());
    }

    private static View createView(@NonNull ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return inflater.inflate(R.layout.layout_landmark_details_website, parent, false);
    }
}
