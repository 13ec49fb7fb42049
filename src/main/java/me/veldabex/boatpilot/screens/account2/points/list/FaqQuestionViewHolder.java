/*
 * Shows one FAQ question title in a row whose root view is itself the text view, and reports taps
 * on the row to an optional listener.
 */
package me.veldabex.boatpilot.screens.account2.points.list;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.screens.account2.points.entity.FaqQuestionItem;
import me.veldabex.boatpilot.widget.recyclerview.OnViewClickListener;
import me.veldabex.boatpilot.widget.recyclerview.SimpleViewHolder;

final class FaqQuestionViewHolder extends SimpleViewHolder {

    /**
     * Field initializers run after the super constructor has inflated the layout, so itemView is
     * already set here; the cast needs the layout root to be a TextView.
     */
    private final TextView mTitleTextView = (TextView) itemView;

    public FaqQuestionViewHolder(@NonNull ViewGroup parent, @Nullable OnViewClickListener listener) {
        super(R.layout.layout_faq_question, parent);

        if (listener != null) itemView.setOnClickListener(view -> listener.onViewClick(FaqQuestionViewHolder.this));
    }

    public void bind(@NonNull FaqQuestionItem item) {
        mTitleTextView.setText(item.getTitle());
    }
}
