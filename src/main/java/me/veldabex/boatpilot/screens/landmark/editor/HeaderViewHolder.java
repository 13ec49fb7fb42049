/*
 * Displays a section title row: the view is inflated once per holder and each bind copies the
 * HeaderItem's title into its text view.
 */
package me.veldabex.boatpilot.screens.landmark.editor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import me.veldabex.boatpilot.R;

final class HeaderViewHolder extends BaseViewHolder {

    private final TextView mTitle;

    HeaderViewHolder(@NonNull ViewGroup parent) {
        super(createView(parent));

        mTitle = itemView.findViewById(R.id.title);
    }

    public void bind(@NonNull HeaderItem item) {
        mTitle.setText(item.getTitle());
    }

    private static View createView(ViewGroup parent) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        return LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_landmark_editor_header, parent, false);
    }
}
