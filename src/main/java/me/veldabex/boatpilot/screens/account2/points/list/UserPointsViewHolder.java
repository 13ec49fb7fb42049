/*
 * Shows the user's points title in a single text view of its own layout.
 */
package me.veldabex.boatpilot.screens.account2.points.list;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.screens.account2.points.entity.UserPointsItem;
import me.veldabex.boatpilot.widget.recyclerview.SimpleViewHolder;

final class UserPointsViewHolder extends SimpleViewHolder {

    /**
     * This initializer runs after the super constructor inflates the layout, so itemView already
     * exists.
     */
    private final TextView mTextView = itemView.findViewById(R.id.text);

    public UserPointsViewHolder(@NonNull ViewGroup parent) {
        super(R.layout.layout_user_points, parent);
    }

    public void bind(@NonNull UserPointsItem item) {
        mTextView.setText(item.getTitle());
    }
}
