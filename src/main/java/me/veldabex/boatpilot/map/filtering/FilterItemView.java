/*
 * A toggle tile for one landmark filter group. It inflates an icon-and-label layout. A tap on its
 * inner root flips the checked state, plays the injected click effect, restyles the tile and then
 * notifies the handler. initWithLandmarkType must be called before the tile is tapped or
 * setChecked is used, because updateView reads the group and the tap handler calls the handler.
 * setChecked changes the state from code without notifying the handler.
 */
package me.veldabex.boatpilot.map.filtering;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import javax.inject.Inject;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.effects.Effects;
import me.veldabex.boatpilot.map.layers.landmarks.LandmarkType;

public class FilterItemView extends FrameLayout {

    /**
     * Filled by the dependency graph in init; it is package-private so the members injector in
     * this package can assign it directly.
     */
    @Inject
    Effects effects;

    private LandmarkType.FilterGroup landmarkType;
    private FrameLayout rootView;
    private ImageView filterImageView;
    private TextView filterTextView;

    /**
     * Starts unchecked; the tap handler and setChecked are the only writers.
     */
    private boolean isChecked = false;

    private FilterItemClickHandler callback;

    public interface FilterItemClickHandler {
        void onFilterItemClicked();
    }

    public FilterItemView(Context context) {
        super(context);
        init(context);
    }

    public FilterItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FilterItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Injection runs first, so effects is set before any tap can reach the listener below.
        Boatpilot.applicationComponent().inject(this);

        // Inflating with this view as the root attaches the layout's children to it, so the
        // findViewById calls below find them.
        this.inflate(context, R.layout.filter_item_view, this);

        this.filterImageView = (ImageView)this.findViewById(R.id.filterImageView);
        this.filterTextView = (TextView)this.findViewById(R.id.filterTextView);

        this.rootView = (FrameLayout)this.findViewById(R.id.rootView);
        this.rootView.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                effects.onClick();
                // Order matters here: the state flips before updateView so the new background
                // reflects it, and the handler runs last so it reads the updated isChecked.
                isChecked = !isChecked;
                updateView();
                callback.onFilterItemClicked();
            }
        });
    }

    public void initWithLandmarkType(LandmarkType.FilterGroup filterType, FilterItemClickHandler callback) {
        this.landmarkType = filterType;

        this.filterImageView.setImageResource(filterType.getDrawable());
        this.filterTextView.setText(filterType.getTitle());

        this.callback = callback;

        // Applies the style for the current state; it needs the group set above.
        this.updateView();
    }

    public boolean isChecked() {
        return this.isChecked;
    }

    public LandmarkType.FilterGroup getLandmarkType() {
        return this.landmarkType;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
        this.updateView();
    }

    /**
     * Picks the on or off background for the group's family; for example, a checked SOCIAL group
     * gets toggle_social_background_on. Checked tiles use white for text and icon, and unchecked
     * tiles use the group's own colour.
     */
    private void updateView() {
        int drawable = 0;
        switch (this.landmarkType.getGroup()) {
            case NAVIGATION:
                drawable = this.isChecked ? R.drawable.toggle_navigation_background_on : R.drawable.toggle_navigation_background_off;
                break;
            case SOCIAL:
                drawable = this.isChecked ? R.drawable.toggle_social_background_on : R.drawable.toggle_social_background_off;
                break;
            case COMMERCE:
                drawable = this.isChecked ? R.drawable.toggle_commerce_background_on : R.drawable.toggle_commerce_background_off;
                break;
        }

        this.rootView.setBackground(ContextCompat.getDrawable(this.getContext(), drawable));

        int textColor = ContextCompat.getColor(this.getContext(), this.isChecked ? R.color.white : this.landmarkType.getColor());
        this.filterTextView.setTextColor(textColor);
        // The same resolved colour tints the icon, so the label and the icon always match.
        this.filterImageView.setColorFilter(textColor);
    }
}
