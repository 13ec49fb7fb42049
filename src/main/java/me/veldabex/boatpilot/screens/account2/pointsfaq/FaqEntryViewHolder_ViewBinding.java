/*
 * Fills the holder's title and description fields from the row view, each found by id, required to
 * be present and cast to TextView. unbind() sets both fields back to null and throws
 * IllegalStateException if it is called a second time.
 */
package me.veldabex.boatpilot.screens.account2.pointsfaq;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.veldabex.boatpilot.R;

public final class FaqEntryViewHolder_ViewBinding implements Unbinder {
    private FaqEntryViewHolder target;

    public FaqEntryViewHolder_ViewBinding(FaqEntryViewHolder target, View view) {
        this.target = target;

        target.mTitleTextView = Utils.findRequiredViewAsType(view, R.id.title, "field 'mTitleTextView'", TextView.class);
        target.mDescriptionTextView = Utils.findRequiredViewAsType(view, R.id.description, "field 'mDescriptionTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        FaqEntryViewHolder holder = target;
        if (holder == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields makes any later unbind() fail the check above.
        target = null;

        holder.mTitleTextView = null;
        holder.mDescriptionTextView = null;
    }
}
