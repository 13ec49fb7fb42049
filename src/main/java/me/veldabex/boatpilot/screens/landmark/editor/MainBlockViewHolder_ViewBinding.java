/*
 * Connects a MainBlockViewHolder to its inflated views. The constructor finds each required view
 * by id, stores it in the holder's fields, forwards after-text changes of the title to
 * onBeforeTextChanged and wires the three buttons to their click methods. It keeps the views and
 * the watcher so unbind() can detach exactly what it attached and null the holder's fields.
 */
package me.veldabex.boatpilot.screens.landmark.editor;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.veldabex.boatpilot.R;

public final class MainBlockViewHolder_ViewBinding implements Unbinder {
  private MainBlockViewHolder target;

  private View titleView;

  private TextWatcher titleTextWatcher;

  private View coordinatesButtonView;

  private View acceptCoordinatesButtonView;

  private View cancelCoordinatesButtonView;

  public MainBlockViewHolder_ViewBinding(final MainBlockViewHolder target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException naming the field and method if the id is
    // missing from the layout; castView throws likewise when the view has the wrong type.
    view = Utils.findRequiredView(source, R.id.title, "field 'mTitle' and method 'onBeforeTextChanged'");
    target.mTitle = Utils.castView(view, R.id.title, "field 'mTitle'", EditText.class);
    titleView = view;
    // Only afterTextChanged forwards, giving the holder the final text after each edit, including
    // text set from code.
    titleTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
        target.onBeforeTextChanged(Utils.castParam(p0, "afterTextChanged", 0, "onBeforeTextChanged", 0, CharSequence.class));
      }
    };
    ((TextView) view).addTextChangedListener(titleTextWatcher);
    target.mCoordinates = Utils.findRequiredViewAsType(source, R.id.coordinates, "field 'mCoordinates'", TextView.class);
    view = Utils.findRequiredView(source, R.id.coordinates_button, "field 'mCoordinatesButton' and method 'onCoordinatesButtonClick'");
    target.mCoordinatesButton = Utils.castView(view, R.id.coordinates_button, "field 'mCoordinatesButton'", ImageButton.class);
    coordinatesButtonView = view;
    // DebouncingOnClickListener ignores clicks arriving before its re-enable post runs on the main
    // thread, so a rapid double tap triggers one call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCoordinatesButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.accept_coordinates_button, "field 'mAcceptCoordinatesButton' and method 'onAcceptCoordinatesButton'");
    target.mAcceptCoordinatesButton = Utils.castView(view, R.id.accept_coordinates_button, "field 'mAcceptCoordinatesButton'", ImageButton.class);
    acceptCoordinatesButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAcceptCoordinatesButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_coordinates_button, "field 'mCancelCoordinatesButton' and method 'onCancelCoordinatesButton'");
    target.mCancelCoordinatesButton = Utils.castView(view, R.id.cancel_coordinates_button, "field 'mCancelCoordinatesButton'", ImageButton.class);
    cancelCoordinatesButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelCoordinatesButton();
      }
    });
  }

  @Override
  public void unbind() {
    MainBlockViewHolder target = this.target;
    // A second unbind() fails here because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Holder fields are nulled first; then the watcher kept in a field is removed from the title
    // and the click listeners are cleared, so late events cannot reach a holder whose views are
    // null.
    target.mTitle = null;
    target.mCoordinates = null;
    target.mCoordinatesButton = null;
    target.mAcceptCoordinatesButton = null;
    target.mCancelCoordinatesButton = null;

    ((TextView) titleView).removeTextChangedListener(titleTextWatcher);
    titleTextWatcher = null;
    titleView = null;

    coordinatesButtonView.setOnClickListener(null);
    coordinatesButtonView = null;
    acceptCoordinatesButtonView.setOnClickListener(null);
    acceptCoordinatesButtonView = null;
    cancelCoordinatesButtonView.setOnClickListener(null);
    cancelCoordinatesButtonView = null;
  }
}
