/*
 * Holds the views of one bookmark row. The constructor inflates the row layout and binds the
 * annotated fields to its child views. After that, bind copies a BookmarkItem's title,
 * description, region, icon and icon tint into those views.
 */
package me.veldabex.boatpilot.map.sidebar.bookmarks;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.ViewCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import me.veldabex.boatpilot.R;

final class ItemViewHolder {

    final View mItemView;

    @BindView(R.id.title)
    TextView mTitle;

    @BindView(R.id.description)
    TextView mDescription;

    @BindView(R.id.region_name)
    TextView mRegionName;

    @BindView(R.id.image)
    AppCompatImageView mImage;

    ItemViewHolder(ViewGroup parent) {
        mItemView = createView(parent);
        // Fills the four annotated fields from the inflated row; without this, bind would
        // dereference null fields.
        ButterKnife.bind(this, mItemView);
    }

    void bind(BookmarkItem item) {
        mTitle.setText(item.getTitle());
        mDescription.setText(item.getDescription());
        mRegionName.setText(item.getRegion());

        mImage.setImageResource(item.getIconResId());
        // The icon background gets one tint for every view state, since ColorStateList.valueOf
        // wraps a single color.
        ViewCompat.setBackgroundTintList(mImage, ColorStateList.valueOf(item.getIconColor()));
    }

    private static View createView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext())
                .inflate(R.layout.map_sidebar_favorites_item, parent, false);
    }

}
