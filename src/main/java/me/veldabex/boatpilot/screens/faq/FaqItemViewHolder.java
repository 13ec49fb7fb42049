/*
 * Holds one FAQ row: a layout_faq_item view that is cast to a TextView. bind shows an Item's text
 * and puts its icon at the start edge. When a click callback is given, a tap on the row passes
 * this holder to it, and the adapter resolves the item from the holder.
 */
package me.veldabex.boatpilot.screens.faq;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.core.domain.entity.Landmark;
import me.veldabex.boatpilot.widget.recyclerview.OnViewClickListener;

final class FaqItemViewHolder extends RecyclerView.ViewHolder {

  public Landmark landmark;
  public TextView title;
  public TextView description;
  public ImageView imageView;

  private TextView mTextView;

  public FaqItemViewHolder(ViewGroup parent, OnViewClickListener<FaqItemViewHolder> onViewClickListener) {
    // createView must be static because it runs inside the super() call, before the holder exists.
    super(createView(parent));

    title = parent.findViewById(R.id.title);
    imageView = parent.findViewById(R.id.image);
    // the inflated item layout is a single TextView
    mTextView = (TextView) itemView;

    // Without a callback no click listener is set on the row.
    if (onViewClickListener != null) {
      itemView.setOnClickListener(v -> onViewClickListener.onViewClick(this));
    }
  }

  public void bind(Item item) {
    mTextView.setText(item.getTextResId());
    // Relative placement puts the icon on the start side, which is the right side in RTL layouts;
    // the zeros leave top, end and bottom empty.
    mTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(item.getIconResId(), 0, 0, 0);
  }

  private static View createView(ViewGroup parent) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    // attachToRoot is false because RecyclerView attaches item views itself; parent is passed so
    // the layout params are resolved.
    return inflater.inflate(R.layout.layout_faq_item, parent, false);
  }
}
