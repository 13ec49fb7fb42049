/*
 * Shows one prize's title, price, description and image, with the views found by ButterKnife after
 * the parent class inflates the layout, and reports row taps to an optional listener.
 */
package me.veldabex.boatpilot.screens.account2.points.list;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.screens.account2.points.entity.PrizeItem;
import me.veldabex.boatpilot.widget.recyclerview.OnViewClickListener;
import me.veldabex.boatpilot.widget.recyclerview.SimpleViewHolder;

final class PrizeViewHolder extends SimpleViewHolder {

    @BindView(R.id.title)
    TextView mTitleTextView;

    @BindView(R.id.price)
    TextView mPriceTextView;

    @BindView(R.id.description)
    TextView mDescriptionTextView;

    @BindView(R.id.image)
    SimpleDraweeView mImage;

    /**
     * URL last sent to the image view; it starts null, so a first bind with a null image sets
     * nothing.
     */
    private String mImageUrl;

    public PrizeViewHolder(@NonNull ViewGroup parent, @Nullable OnViewClickListener listener) {
        super(R.layout.layout_prize, parent);
        ButterKnife.bind(this, itemView);

        if (listener != null) itemView.setOnClickListener(view -> listener.onViewClick(PrizeViewHolder.this));
    }

    public void bind(@NonNull PrizeItem item) {
        mTitleTextView.setText(item.getTitle());
        mPriceTextView.setText(item.getPrice());
        mDescriptionTextView.setText(item.getDescription());

        // Setting the same URI again is skipped, so rebinding the same prize, for example after a
        // list update, does not reload its picture.
        if (!ObjectsCompat.equals(mImageUrl, item.getImage())) {
            mImageUrl = item.getImage();
            mImage.setImageURI(mImageUrl);
        }
    }
}
