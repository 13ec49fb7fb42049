/*
 * Connects the fragment's layout to its field and its click handlers. The constructor looks up the
 * tutorial and close buttons, stores the tutorial button in the fragment, and attaches debouncing
 * listeners that call the matching handlers; unbind reverses all of this and may run only once.
 */
package me.veldabex.boatpilot.screens.tutorial.oneregion;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.veldabex.boatpilot.R;

public final class OneRegionFragment_ViewBinding implements Unbinder {
  private OneRegionFragment target;

  private View view2131297108;

  private View view2131296473;

  @UiThread
  public OneRegionFragment_ViewBinding(final OneRegionFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with this description if the id is absent from the source view.
    view = Utils.findRequiredView(source, R.id.tutorial_button, "field 'mTutorialButton' and method 'onTutorialButtonClick'");
    target.mTutorialButton = view;
    view2131297108 = view;
    // The debouncing listener ignores a click that comes right after another, so a rapid double
    // tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTutorialButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.close_button, "method 'onCloseClick'");
    view2131296473 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    OneRegionFragment target = this.target;
    // The first unbind clears target, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTutorialButton = null;

    // Removing the listeners drops the fragment references held by the anonymous listener objects.
    view2131297108.setOnClickListener(null);
    view2131297108 = null;
    view2131296473.setOnClickListener(null);
    view2131296473 = null;
  }
}
