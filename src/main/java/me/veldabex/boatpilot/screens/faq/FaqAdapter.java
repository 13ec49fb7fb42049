/*
 * Shows Item entries through SimpleListAdapter, one FaqItemViewHolder per row. Holders report
 * clicks back to the adapter, which turns the holder's position into an item and passes it to the
 * listener, if one is set.
 */
package me.veldabex.boatpilot.screens.faq;

import android.view.ViewGroup;

import me.veldabex.boatpilot.widget.recyclerview.SimpleListAdapter;

final class FaqAdapter extends SimpleListAdapter<Item, FaqItemViewHolder> {

  private OnItemClickListener mOnItemClickListener;

  interface OnItemClickListener {
    void onItemClick(Item item);
  }

  /**
   * Passing null stops click delivery; onHolderViewClick checks for it.
   */
  public void setOnItemClickListener(OnItemClickListener listener) {
    mOnItemClickListener = listener;
  }

  @Override
  public FaqItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new FaqItemViewHolder(parent, this::onHolderViewClick);
  }

  @Override
  protected void onBindViewHolder(FaqItemViewHolder holder, Item item, int position) {
    holder.bind(item);
  }

  /**
   * getAdapterPosition can be -1 or stale while the list changes, so clicks outside the current
   * range are ignored.
   */
  private void onHolderViewClick(FaqItemViewHolder holder) {
    int position = holder.getAdapterPosition();
    if (mOnItemClickListener != null && position >= 0 && position < getItemCount()) {
      Item item = getItem(position);
      mOnItemClickListener.onItemClick(item);
    }
  }

  /**
   * Item is an enum, so identity comparison matches each entry with itself across list updates.
   */
  @Override
  protected boolean areItemsSame(Item oldItem, Item newItem) {
    return oldItem == newItem;
  }

}
