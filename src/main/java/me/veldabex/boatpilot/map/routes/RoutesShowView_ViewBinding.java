/*
 * Looks up the next, previous and edit buttons of a RoutesShowView by id, stores them in its
 * fields, and clears them again on unbind.
 */
package me.veldabex.boatpilot.map.routes;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.veldabex.boatpilot.R;

public class RoutesShowView_ViewBinding implements Unbinder {
  private RoutesShowView target;

  public RoutesShowView_ViewBinding(RoutesShowView target) {
    this(target, target);
  }

  public RoutesShowView_ViewBinding(RoutesShowView target, View source) {
    this.target = target;

    // Each lookup fails at once if the source has no view with that id or the view is not an
    // ImageButton.
    target.next = Utils.findRequiredViewAsType(source, R.id.nextButton, "field 'next'", ImageButton.class);
    target.previous = Utils.findRequiredViewAsType(source, R.id.previousButton, "field 'previous'", ImageButton.class);
    target.edit = Utils.findRequiredViewAsType(source, R.id.editButton, "field 'edit'", ImageButton.class);
  }

  @Override
  public void unbind() {
    RoutesShowView target = this.target;
    // A second unbind call throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.next = null;
    target.previous = null;
    target.edit = null;
  }
}
