/*
 * Connects Lightbox2Activity's annotated fields and its back-button click to views in its layout,
 * and undoes this on unbind. The constructor looks up each view by id under a root view and
 * assigns it to the matching field, then routes clicks on bBack to onBackPressed. unbind nulls
 * those fields, detaches the click listener, and may run only once.
 */
package me.veldabex.boatpilot.map.lightbox2;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import me.veldabex.boatpilot.R;

public class Lightbox2Activity_ViewBinding implements Unbinder {
  private Lightbox2Activity target;

  private View bBackView;

  public Lightbox2Activity_ViewBinding(Lightbox2Activity target) {
    // Uses the window's decor view as the search root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public Lightbox2Activity_ViewBinding(final Lightbox2Activity target, View source) {
    this.target = target;

    // The description string names the field in the error raised when the view is missing or has
    // the wrong type.
    target.tvAlbumTitle = Utils.findRequiredViewAsType(source, R.id.tvAlbumTitle, "field 'tvAlbumTitle'", TextView.class);
    target.hssGallery = Utils.findRequiredViewAsType(source, R.id.hssGallery, "field 'hssGallery'", HorizontalScrollView.class);
    target.llGallery = Utils.findRequiredViewAsType(source, R.id.llGallery, "field 'llGallery'", LinearLayout.class);
    // vGuide is kept as a plain View, so no type check is applied.
    target.vGuide = Utils.findRequiredView(source, R.id.vGuide, "field 'vGuide'");
    target.flGestures = Utils.findRequiredViewAsType(source, R.id.flGestures, "field 'flGestures'", FrameLayout.class);
    target.tvPhotoCount = Utils.findRequiredViewAsType(source, R.id.tvPhotoCount, "field 'tvPhotoCount'", TextView.class);
    target.sdvImageView = Utils.findRequiredViewAsType(source, R.id.sdvImageView, "field 'sdvImageView'", SimpleDraweeView.class);
    target.clProgress = Utils.findRequiredViewAsType(source, R.id.clProgress, "field 'clProgress'", ConstraintLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.bBack, "method 'onBackPressed'");
    bBackView = view;
    // The debouncing listener drops a repeated click that follows too quickly.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBackPressed();
      }
    });
  }

  @Override
  public void unbind() {
    Lightbox2Activity target = this.target;
    // target doubles as the bound flag, so a second unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvAlbumTitle = null;
    target.hssGallery = null;
    target.llGallery = null;
    target.vGuide = null;
    target.flGestures = null;
    target.tvPhotoCount = null;
    target.sdvImageView = null;
    target.clProgress = null;

    // Detaching the listener drops the button's reference back to the activity.
    bBackView.setOnClickListener(null);
    bBackView = null;
  }
}
