/*
 * ButterKnife binding for ContactViewHolder. The constructor looks up the icon and text views in
 * the row and installs a TextWatcher whose afterTextChanged calls the holder's
 * onBeforeTextChanged; unbind reverses both steps. The watcher and the view it is attached to are
 * kept in fields so unbind can remove exactly that watcher.
 */
package me.veldabex.boatpilot.screens.landmark.editor;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.veldabex.boatpilot.R;

public final class ContactViewHolder_ViewBinding implements Unbinder {
  private ContactViewHolder target;

  private View view7f090322;

  private TextWatcher view7f090322TextWatcher;

  @UiThread
  public ContactViewHolder_ViewBinding(final ContactViewHolder target, View source) {
    this.target = target;

    View view;
    // The required-view lookups throw if the id is missing or the view has the wrong type, so a
    // layout mismatch fails at bind time instead of as a later null.
    target.mIcon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'mIcon'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.text, "field 'mText' and method 'onBeforeTextChanged'");
    target.mText = Utils.castView(view, R.id.text, "field 'mText'", EditText.class);
    view7f090322 = view;
    view7f090322TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        target.onBeforeTextChanged(Utils.castParam(s, "afterTextChanged", 0, "onBeforeTextChanged", 0, CharSequence.class));
      }
    };
    ((TextView) view).addTextChangedListener(view7f090322TextWatcher);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContactViewHolder target = this.target;
    // target doubles as the bound flag: unbind works once, and a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIcon = null;
    target.mText = null;

    ((TextView) view7f090322).removeTextChangedListener(view7f090322TextWatcher);
    view7f090322TextWatcher = null;
    view7f090322 = null;
  }
}
