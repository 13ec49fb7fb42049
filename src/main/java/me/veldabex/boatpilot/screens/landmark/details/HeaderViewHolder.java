/*
 * Shows a section header: bind copies the HeaderItem's title into the row's TextView.
 */
package me.veldabex.boatpilot.screens.landmark.details;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import me.veldabex.boatpilot.R;

final class HeaderViewHolder extends RecyclerView.ViewHolder {
  private final TextView mTitle;

  HeaderViewHolder(ViewGroup parent) {
    super(createView(parent));
    // The header layout's root view must be a TextView, or this cast fails.
    mTitle = (TextView) itemView;
  }

  public void bind(HeaderItem item) {
    mTitle.setText(item.getTitle());
  }

  private static View createView(ViewGroup parent) {
    final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    return inflater.inflate(R.layout.layout_landmark_details_header, parent, false);
  }
}
