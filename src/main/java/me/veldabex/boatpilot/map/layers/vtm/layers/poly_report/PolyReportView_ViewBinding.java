/*
 * Binds the fields and click handlers of PolyReportView to views in the inflated dialog, and
 * detaches them again. The three radio buttons are both fields and rbClick triggers, while llView
 * and tvCustomMessage only trigger hideKeyboardClick. Each clickable view is kept in its own field
 * so that unbind can remove its listener. unbind clears fields and listeners once and throws if it
 * is called again.
 */
package me.veldabex.boatpilot.map.layers.vtm.layers.poly_report;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.veldabex.boatpilot.R;

public class PolyReportView_ViewBinding implements Unbinder {
  private PolyReportView target;

  /**
   * Each of these fields holds one view that received a click listener; unbind uses them to remove
   * it.
   */
  private View view2131296886;

  private View view2131296885;

  private View view2131296887;

  private View view2131296738;

  private View view2131297129;

  public PolyReportView_ViewBinding(PolyReportView target, View source) {
    this.target = target;

    View view;
    target.etDescription = Utils.findRequiredViewAsType(source, R.id.etDescription, "field 'etDescription'", EditText.class);
    // Each radio button is looked up once as a plain view and then cast, because the same view
    // both fills a field and gets the click handler.
    view = Utils.findRequiredView(source, R.id.rbIncompleteMap, "field 'rbIncompleteMap' and method 'rbClick'");
    target.rbIncompleteMap = Utils.castView(view, R.id.rbIncompleteMap, "field 'rbIncompleteMap'", RadioButton.class);
    view2131296886 = view;
    // DebouncingOnClickListener suppresses rapid repeated clicks before they reach rbClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rbClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.rbErrorsFound, "field 'rbErrorsFound' and method 'rbClick'");
    target.rbErrorsFound = Utils.castView(view, R.id.rbErrorsFound, "field 'rbErrorsFound'", RadioButton.class);
    view2131296885 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rbClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.rbOther, "field 'rbOther' and method 'rbClick'");
    target.rbOther = Utils.castView(view, R.id.rbOther, "field 'rbOther'", RadioButton.class);
    view2131296887 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rbClick();
      }
    });
    target.tvDescriptionError = Utils.findRequiredViewAsType(source, R.id.tvDescriptionError, "field 'tvDescriptionError'", TextView.class);
    target.tvOptionsError = Utils.findRequiredViewAsType(source, R.id.tvOptionsError, "field 'tvOptionsError'", TextView.class);
    // llView and tvCustomMessage are required but fill no field; only their click listeners are
    // set.
    view = Utils.findRequiredView(source, R.id.llView, "method 'hideKeyboardClick'");
    view2131296738 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hideKeyboardClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvCustomMessage, "method 'hideKeyboardClick'");
    view2131297129 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hideKeyboardClick();
      }
    });
  }

  @Override
  public void unbind() {
    PolyReportView target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etDescription = null;
    target.rbIncompleteMap = null;
    target.rbErrorsFound = null;
    target.rbOther = null;
    target.tvDescriptionError = null;
    target.tvOptionsError = null;

    // Listeners are removed through the kept view references, since llView and tvCustomMessage
    // have no field on target.
    view2131296886.setOnClickListener(null);
    view2131296886 = null;
    view2131296885.setOnClickListener(null);
    view2131296885 = null;
    view2131296887.setOnClickListener(null);
    view2131296887 = null;
    view2131296738.setOnClickListener(null);
    view2131296738 = null;
    view2131297129.setOnClickListener(null);
    view2131297129 = null;
  }
}
