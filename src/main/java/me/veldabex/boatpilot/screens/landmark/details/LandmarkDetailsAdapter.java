/*
 * Displays the detail rows in a RecyclerView. Each item's ItemType ordinal is its view type;
 * onCreateViewHolder turns that back into a holder class, and onBindViewHolder casts holder and
 * item by the same type. Photo and website holders report clicks through onViewClick to the item
 * listener. The coordinates holder's buttons go through an internal listener to the external one.
 * Two rows count as the same row when their ids match.
 */
package me.veldabex.boatpilot.screens.landmark.details;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import me.veldabex.boatpilot.widget.recyclerview.SimpleListAdapter;

final class LandmarkDetailsAdapter extends SimpleListAdapter<Item, RecyclerView.ViewHolder> {
  private OnItemClickListener mItemClickListener;
  private ButtonClickListener mButtonClickListener;
  /**
   * Holders keep this fixed forwarder, so the external listener can be set, swapped or cleared
   * after holders exist. Calls made while no listener is set are dropped.
   */
  private final ButtonClickListener mInternalButtonClickListener = new ButtonClickListener() {
    @Override public void onShareButtonClick() {
      if (mButtonClickListener != null) {
        mButtonClickListener.onShareButtonClick();
      }
    }
    @Override public void onMenuButtonClick(View view) {
      if (mButtonClickListener != null) {
        mButtonClickListener.onMenuButtonClick(view);
      }
    }
  };

  public void setItemClickListener(OnItemClickListener itemClickListener) {
    this.mItemClickListener = itemClickListener;
  }

  public void setButtonClickListener(ButtonClickListener buttonClickListener) {
    this.mButtonClickListener = buttonClickListener;
  }

  @NonNull @Override public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    final ItemType type = ItemType.fromInt(viewType);
    switch (type) {
      case CONTACT: return new ContactViewHolder(parent);
      case COMMENT: return new CommentViewHolder(parent);
      case PHOTO: return new PhotoViewHolder(parent, this::onViewClick);
      case DESCRIPTION: return new DescriptionViewHolder(parent);
      case COORDINATES: return new CoordinatesViewHolder(parent, mInternalButtonClickListener);
      case SERVICES: return new ServicesViewHolder(parent);
      case HEADER: return new HeaderViewHolder(parent);
      case WEBSITE: return new WebSiteHolder(parent, this::onViewClick);
      // Every current ItemType has a case; a new constant without one ends up here.
      default: throw new AssertionError();
    }
  }

  /**
   * The casts rely on each item class setting its matching ItemType. The description holder also
   * gets the position it scrolls back to.
   */
  @Override protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, Item item, int i) {
    switch (item.getItemType()) {
      case CONTACT: ((ContactViewHolder) viewHolder).bind((ContactItem) item); break;
      case COMMENT: ((CommentViewHolder) viewHolder).bind((CommentItem) item); break;
      case PHOTO: ((PhotoViewHolder) viewHolder).bind((PhotoItem) item); break;
      case DESCRIPTION: ((DescriptionViewHolder) viewHolder).bind((DescriptionItem) item, i); break;
      case COORDINATES: ((CoordinatesViewHolder) viewHolder).bind((CoordinatesItem) item); break;
			case SERVICES: ((ServicesViewHolder) viewHolder).bind((ServicesItem) item); break;
			case HEADER: ((HeaderViewHolder) viewHolder).bind((HeaderItem) item); break;
      case WEBSITE: ((WebSiteHolder) viewHolder).bind((WebSiteItem) item); break;
      default: throw new AssertionError();
    }
  }

  @Override public int getItemViewType(int position) {
    return getItem(position).getItemType().toInt();
  }

  /**
   * Only the id is compared, so ids must be unique within a list.
   */
  @Override protected boolean areItemsSame(Item oldItem, Item newItem) {
    return oldItem.getId() == newItem.getId();
  }

  public void onViewClick(RecyclerView.ViewHolder holder) {
    final int pos = holder.getAdapterPosition();
    // getAdapterPosition returns NO_POSITION when the holder has no current position, so such
    // clicks and stale positions are ignored.
    if (pos < 0 || pos >= getItemCount()) return;
    if (mItemClickListener != null) {
      final Item item = getItem(pos);
      mItemClickListener.onItemClick(item);
    }
  }

  public interface OnItemClickListener {
    void onItemClick(Item item);
  }
}
