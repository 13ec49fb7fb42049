/*
 * Binds the fragment's image and skip button fields to views found in the given root view, and
 * routes skip clicks to onTutorialButtonClick. unbind clears those fields and the click listener.
 */
package me.veldabex.boatpilot.screens.tutorial;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.veldabex.boatpilot.R;

public class TutorialFragment_ViewBinding implements Unbinder {
  private TutorialFragment target;

  /**
   * Keeps the skip button so unbind can detach its click listener.
   */
  private View view2131296994;

  @UiThread
  public TutorialFragment_ViewBinding(final TutorialFragment target, View source) {
    this.target = target;

    View view;
    // The required lookups throw when the view is missing or has the wrong type, and the message
    // names the field.
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImageView'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.skip_button, "field 'mSkipButton' and method 'onTutorialButtonClick'");
    target.mSkipButton = Utils.castView(view, R.id.skip_button, "field 'mSkipButton'", Button.class);
    view2131296994 = view;
    // A debouncing listener filters rapid repeated clicks before calling the fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTutorialButtonClick();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    TutorialFragment target = this.target;
    // The target is cleared after the first unbind, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageView = null;
    target.mSkipButton = null;

    view2131296994.setOnClickListener(null);
    view2131296994 = null;
  }
}
