/*
 * Looks up the four views of an ItemViewHolder row by id and assigns them to the holder's fields.
 * unbind later clears those fields so the holder stops referencing the views. Each lookup throws
 * if the id is missing or the view has the wrong type, and the message names the field.
 */
package me.veldabex.boatpilot.map.sidebar.bookmarks;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.veldabex.boatpilot.R;

public final class ItemViewHolder_ViewBinding implements Unbinder {

    private ItemViewHolder target;

    public ItemViewHolder_ViewBinding(ItemViewHolder target, View source) {
        this.target = target;

        target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
        target.mDescription = Utils.findRequiredViewAsType(source, R.id.description, "field 'mDescription'", TextView.class);
        target.mRegionName = Utils.findRequiredViewAsType(source, R.id.region_name, "field 'mRegionName'", TextView.class);
        target.mImage = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImage'", AppCompatImageView.class);
    }

    @Override
    public void unbind() {
        ItemViewHolder target = this.target;
        // A second unbind throws rather than doing nothing, because the first call sets target to
        // null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitle = null;
        target.mDescription = null;
        target.mRegionName = null;
        target.mImage = null;
    }
}
