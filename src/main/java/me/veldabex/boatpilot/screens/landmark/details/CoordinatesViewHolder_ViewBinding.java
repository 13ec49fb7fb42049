/*
 * Binds a CoordinatesViewHolder to its layout. The constructor finds the icon and text views under
 * source and stores them in the holder's fields. It also attaches debounced click listeners to the
 * text, the Facebook button and the menu button, and these call the holder's handlers. The three
 * clickable views are kept in fields so that unbind can remove their listeners. unbind clears all
 * of this and may run only once per binding.
 */
package me.veldabex.boatpilot.screens.landmark.details;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.veldabex.boatpilot.R;

/** @noinspection ALL*/
public final class CoordinatesViewHolder_ViewBinding implements Unbinder {
  private CoordinatesViewHolder target;

  private View view7f090322;

  private View view7f090142;

  private View view7f0901fd;

  public CoordinatesViewHolder_ViewBinding(final CoordinatesViewHolder target, View source) {
    this.target = target;

    View view;
    target.mIcon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'mIcon'", ImageView.class);
    // One lookup serves both the mText field and the clickText listener. The description string is
    // used in the failure message if the view is absent.
    view = Utils.findRequiredView(source, R.id.text, "field 'mText' and method 'clickText'");
    target.mText = Utils.castView(view, R.id.text, "field 'mText'", TextView.class);
    view7f090322 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickText();
      }
    });
    view = Utils.findRequiredView(source, R.id.facebook_button, "method 'onFacebookButtonCLick'");
    view7f090142 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFacebookButtonCLick();
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_button, "method 'onMenuButtonClick'");
    view7f0901fd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Only the menu handler is passed the clicked view; the other two handlers take no
        // arguments.
        target.onMenuButtonClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    CoordinatesViewHolder target = this.target;
    // Clearing target first makes a second unbind fail here, instead of touching fields that are
    // already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIcon = null;
    target.mText = null;

    view7f090322.setOnClickListener(null);
    view7f090322 = null;
    view7f090142.setOnClickListener(null);
    view7f090142 = null;
    view7f0901fd.setOnClickListener(null);
    view7f0901fd = null;
  }
}
