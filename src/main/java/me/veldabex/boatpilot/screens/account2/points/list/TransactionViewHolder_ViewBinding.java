/*
 * Assigns a TransactionViewHolder's five view fields from the source view by id and type, and on
 * unbind nulls them so the holder no longer points at those views. A missing view, or one of a
 * different class, makes the lookup fail in the constructor.
 */
package me.veldabex.boatpilot.screens.account2.points.list;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.veldabex.boatpilot.R;

public final class TransactionViewHolder_ViewBinding implements Unbinder {
  private TransactionViewHolder target;

  @UiThread
  public TransactionViewHolder_ViewBinding(TransactionViewHolder target, View source) {
    this.target = target;

    // Each lookup casts to the field's declared class.
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleTextView'", TextView.class);
    target.mStatusTextView = Utils.findRequiredViewAsType(source, R.id.status, "field 'mStatusTextView'", TextView.class);
    target.mDescriptionTextView = Utils.findRequiredViewAsType(source, R.id.description, "field 'mDescriptionTextView'", TextView.class);
    target.mTimeTextView = Utils.findRequiredViewAsType(source, R.id.time, "field 'mTimeTextView'", TextView.class);
    target.mIconView = Utils.findRequiredViewAsType(source, R.id.icon, "field 'mIconView'", AppCompatImageView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    // Copying and clearing target first means only the first unbind succeeds; any later call
    // throws IllegalStateException.
    TransactionViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTextView = null;
    target.mStatusTextView = null;
    target.mDescriptionTextView = null;
    target.mTimeTextView = null;
    target.mIconView = null;
  }
}
