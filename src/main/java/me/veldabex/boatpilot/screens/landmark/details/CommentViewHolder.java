/*
 * Inflates the comment row layout and copies a CommentItem's name, date and text into its three
 * TextViews, which ButterKnife fills in.
 */
package me.veldabex.boatpilot.screens.landmark.details;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import me.veldabex.boatpilot.R;

final class CommentViewHolder extends RecyclerView.ViewHolder {

  @BindView(R.id.name)
  TextView mName;

  @BindView(R.id.date)
  TextView mDate;

  @BindView(R.id.text)
  TextView mText;

  CommentViewHolder(ViewGroup parent) {
    // The view is built in a static helper because it must exist before super runs.
    // ButterKnife.bind comes after super because it needs itemView.
    super(createView(parent));
    ButterKnife.bind(this, itemView);
  }

  public void bind(CommentItem item) {
    mName.setText(item.getName());
    mDate.setText(item.getDate());
    mText.setText(item.getText());
  }

  private static View createView(ViewGroup parent) {
    return LayoutInflater.from(parent.getContext())
        .inflate(R.layout.layout_landmark_details_comment, parent, false);
  }
}
