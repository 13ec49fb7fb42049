/*
 * Wires up a ContactViewHolder: finds its icon and text views, attaches a debounced click on the
 * text that calls clickText, and loads its two strings from resources. unbind sets the view fields
 * to null and removes the click listener.
 */
package me.veldabex.boatpilot.screens.landmark.details;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.veldabex.boatpilot.R;

public final class ContactViewHolder_ViewBinding implements Unbinder {
  private ContactViewHolder target;

  /**
   * Keeps the text view so unbind can remove its listener.
   */
  private View view2131297058;

  public ContactViewHolder_ViewBinding(final ContactViewHolder target, View source) {
    this.target = target;

    View view;
    target.mIcon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'mIcon'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.text, "field 'mText' and method 'clickText'");
    target.mText = Utils.castView(view, R.id.text, "field 'mText'", TextView.class);
    view2131297058 = view;
    // ButterKnife's debouncing listener ignores rapid repeat clicks, so a quick double tap calls
    // clickText once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickText();
      }
    });
    Context context = source.getContext();
    Resources res = context.getResources();
    target.sCopiedToClipboard = res.getString(R.string.copied_to_clipboard);
    // clickText uses this default until bind replaces it for a listed contact id.
    target.sDescription = res.getString(R.string.contact);
  }

  @Override
  public void unbind() {
    ContactViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIcon = null;
    target.mText = null;

    // Removing the listener also drops its reference to target.
    view2131297058.setOnClickListener(null);
    view2131297058 = null;
  }
}
