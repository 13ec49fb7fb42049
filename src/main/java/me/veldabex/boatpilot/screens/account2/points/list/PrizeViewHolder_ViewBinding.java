/*
 * Fills a PrizeViewHolder's view fields by id from its source view and clears them again on
 * unbind; each lookup fails if the view is missing or of another class.
 */
package me.veldabex.boatpilot.screens.account2.points.list;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import me.veldabex.boatpilot.R;

public final class PrizeViewHolder_ViewBinding implements Unbinder {
  private PrizeViewHolder target;

  @UiThread
  public PrizeViewHolder_ViewBinding(PrizeViewHolder target, View source) {
    this.target = target;

    // The string names the field in the error raised when the view cannot be found.
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleTextView'", TextView.class);
    target.mPriceTextView = Utils.findRequiredViewAsType(source, R.id.price, "field 'mPriceTextView'", TextView.class);
    target.mDescriptionTextView = Utils.findRequiredViewAsType(source, R.id.description, "field 'mDescriptionTextView'", TextView.class);
    target.mImage = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImage'", SimpleDraweeView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    // The target is cleared before its fields, so a second unbind throws instead of running twice.
    PrizeViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTextView = null;
    target.mPriceTextView = null;
    target.mDescriptionTextView = null;
    target.mImage = null;
  }
}
