/*
 * Binds the fragment's RecyclerView from an inflated view at construction and clears it on unbind.
 * The target reference is held only until unbind.
 */
package me.veldabex.boatpilot.screens.landmark.editor;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.veldabex.boatpilot.R;

public final class LandmarkEditorFragment_ViewBinding implements Unbinder {
  private LandmarkEditorFragment target;

  public LandmarkEditorFragment_ViewBinding(LandmarkEditorFragment target, View source) {
    this.target = target;

    // Throws if the view has no contentView id or it is not a RecyclerView. The quoted field name
    // appears in that error.
    target.mContentView = Utils.findRequiredViewAsType(source, R.id.contentView, "field 'mContentView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    LandmarkEditorFragment target = this.target;
    // The target was nulled by the first unbind, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContentView = null;
  }
}
