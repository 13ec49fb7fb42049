/*
 * Binds the fragment's RecyclerView field to the contentView view in the inflated layout and
 * clears the field again on unbind.
 */
package me.veldabex.boatpilot.screens.landmark.details;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.veldabex.boatpilot.R;

public final class LandmarkDetailsFragment_ViewBinding implements Unbinder {
  private LandmarkDetailsFragment target;

  public LandmarkDetailsFragment_ViewBinding(LandmarkDetailsFragment target, View source) {
    this.target = target;

    // Fails if the layout has no contentView of type RecyclerView.
    target.mContentView = Utils.findRequiredViewAsType(source, R.id.contentView, "field 'mContentView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    LandmarkDetailsFragment target = this.target;
    // A second unbind throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContentView = null;
  }
}
