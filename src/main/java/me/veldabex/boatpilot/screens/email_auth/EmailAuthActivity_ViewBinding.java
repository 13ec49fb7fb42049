/*
 * Connects EmailAuthActivity's view fields and click handlers to the views under a root view, and
 * undoes that on unbind. The constructor looks up each view by id through ButterKnife's Utils and
 * stores it in the matching activity field. Each lookup is required, and the description string is
 * what the failure message names. Views that trigger a handler get a DebouncingOnClickListener
 * that calls the activity method, and they are also kept here so unbind can detach their
 * listeners. unbind may run only once per binding; a second call throws.
 */
package me.veldabex.boatpilot.screens.email_auth;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.veldabex.boatpilot.R;

public class EmailAuthActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound; unbind sets it to null, which also marks the binding as cleared.
   */
  private EmailAuthActivity target;

  /**
   * Views that got a click listener in the constructor, held so unbind can remove each listener
   * without looking the view up again.
   */
  private View view7f0903ab;

  private View view7f090292;

  private View view7f090293;

  private View view7f0903b4;

  private View view7f0903af;

  private View view7f09029a;

  private View view7f090299;

  /**
   * Uses the window's decor view as the search root, so the activity's content view must already
   * be set or the required lookups fail.
   */
  public EmailAuthActivity_ViewBinding(EmailAuthActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Plain fields are set first; clickable views follow, each found once, cast if the activity also
   * keeps it as a field, remembered, and given a listener.
   */
  public EmailAuthActivity_ViewBinding(final EmailAuthActivity target, View source) {
    this.target = target;

    View view;
    target.svLogin = Utils.findRequiredViewAsType(source, R.id.svLogin, "field 'svLogin'", ScrollView.class);
    target.etLoginEmail = Utils.findRequiredViewAsType(source, R.id.etLoginEmail, "field 'etLoginEmail'", EditText.class);
    target.tvLoginEmailError = Utils.findRequiredViewAsType(source, R.id.tvLoginEmailError, "field 'tvLoginEmailError'", TextView.class);
    target.etLoginPassword = Utils.findRequiredViewAsType(source, R.id.etLoginPassword, "field 'etLoginPassword'", EditText.class);
    target.tvLoginPasswordError = Utils.findRequiredViewAsType(source, R.id.tvLoginPasswordError, "field 'tvLoginPasswordError'", TextView.class);
    target.clpbLogin = Utils.findRequiredViewAsType(source, R.id.clpbLogin, "field 'clpbLogin'", ContentLoadingProgressBar.class);
    target.svRegister = Utils.findRequiredViewAsType(source, R.id.svRegister, "field 'svRegister'", ScrollView.class);
    target.etRegisterEmail = Utils.findRequiredViewAsType(source, R.id.etRegisterEmail, "field 'etRegisterEmail'", EditText.class);
    target.tvRegisterEmailError = Utils.findRequiredViewAsType(source, R.id.tvRegisterEmailError, "field 'tvRegisterEmailError'", TextView.class);
    target.etRegisterPassword = Utils.findRequiredViewAsType(source, R.id.etRegisterPassword, "field 'etRegisterPassword'", EditText.class);
    target.tvRegisterPasswordError = Utils.findRequiredViewAsType(source, R.id.tvRegisterPasswordError, "field 'tvRegisterPasswordError'", TextView.class);
    target.etRegisterPassword2 = Utils.findRequiredViewAsType(source, R.id.etRegisterPassword2, "field 'etRegisterPassword2'", EditText.class);
    target.tvRegisterPassword2Error = Utils.findRequiredViewAsType(source, R.id.tvRegisterPassword2Error, "field 'tvRegisterPassword2Error'", TextView.class);
    // tvRegisterLogin is both an activity field and a click source, so the found view is cast for
    // the field and reused for the listener.
    view = Utils.findRequiredView(source, R.id.tvRegisterLogin, "field 'tvRegisterLogin' and method 'registerLoginClick'");
    target.tvRegisterLogin = Utils.castView(view, R.id.tvRegisterLogin, "field 'tvRegisterLogin'", TextView.class);
    view7f0903af = view;
    // ButterKnife's debouncing listener drops a click that arrives while an earlier debounced
    // click is still pending, so a quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.registerLoginClick();
      }
    });
    // rlRegisterCancel and rlLoginCancel both route to loginRegisterCancelClick, so one handler
    // serves the cancel button on both forms.
    view = Utils.findRequiredView(source, R.id.rlRegisterCancel, "field 'rlRegisterCancel' and method 'loginRegisterCancelClick'");
    target.rlRegisterCancel = Utils.castView(view, R.id.rlRegisterCancel, "field 'rlRegisterCancel'", RelativeLayout.class);
    view7f09029a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginRegisterCancelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.rlRegister, "field 'rlRegister' and method 'registerClick'");
    target.rlRegister = Utils.castView(view, R.id.rlRegister, "field 'rlRegister'", RelativeLayout.class);
    view7f090299 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.registerClick();
      }
    });
    target.clpbRegister = Utils.findRequiredViewAsType(source, R.id.clpbRegister, "field 'clpbRegister'", ContentLoadingProgressBar.class);
    // This view only triggers registerAccountClick and has no activity field, so it is reachable
    // only through the held reference.
    view = Utils.findRequiredView(source, R.id.tvRegisterAccount, "method 'registerAccountClick'");
    view7f0903ab = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.registerAccountClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvResetPassword, "method 'resetPasswordClick'");
    view7f0903b4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.resetPasswordClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.rlLoginCancel, "method 'loginRegisterCancelClick'");
    view7f090293 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginRegisterCancelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.rlLogin, "method 'loginClick'");
    view7f090292 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginClick();
      }
    });
  }

  /**
   * Clears target before anything else, so a repeated call hits the IllegalStateException instead
   * of nulling fields twice.
   */
  @Override
  public void unbind() {
    EmailAuthActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every activity field set in the constructor so the activity no longer points at the
    // bound views.
    target.svLogin = null;
    target.etLoginEmail = null;
    target.tvLoginEmailError = null;
    target.etLoginPassword = null;
    target.tvLoginPasswordError = null;
    target.clpbLogin = null;
    target.svRegister = null;
    target.etRegisterEmail = null;
    target.tvRegisterEmailError = null;
    target.etRegisterPassword = null;
    target.tvRegisterPasswordError = null;
    target.etRegisterPassword2 = null;
    target.tvRegisterPassword2Error = null;
    target.tvRegisterLogin = null;
    target.rlRegisterCancel = null;
    target.rlRegister = null;
    target.clpbRegister = null;

    // Each listener captures target, so removing them stops views that outlive the activity from
    // keeping it reachable.
    view7f0903af.setOnClickListener(null);
    view7f0903af = null;
    view7f09029a.setOnClickListener(null);
    view7f09029a = null;
    view7f090299.setOnClickListener(null);
    view7f090299 = null;
    view7f0903ab.setOnClickListener(null);
    view7f0903ab = null;
    view7f0903b4.setOnClickListener(null);
    view7f0903b4 = null;
    view7f090293.setOnClickListener(null);
    view7f090293 = null;
    view7f090292.setOnClickListener(null);
    view7f090292 = null;
  }
}
