/*
 * Fills the three text fields of a CommentViewHolder by looking up their ids in the source view,
 * and sets them back to null on unbind.
 */
package me.veldabex.boatpilot.screens.landmark.details;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.veldabex.boatpilot.R;

public final class CommentViewHolder_ViewBinding implements Unbinder {
  private CommentViewHolder target;

  public CommentViewHolder_ViewBinding(CommentViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the field, if the id is missing or the view is of
    // another type.
    target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
    target.mDate = Utils.findRequiredViewAsType(source, R.id.date, "field 'mDate'", TextView.class);
    target.mText = Utils.findRequiredViewAsType(source, R.id.text, "field 'mText'", TextView.class);
  }

  @Override
  public void unbind() {
    CommentViewHolder target = this.target;
    // target is set to null on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mName = null;
    target.mDate = null;
    target.mText = null;
  }
}
