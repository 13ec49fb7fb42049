/*
 * Binds the five buttons of a PolyEditView to its fields by resource id, and clears them again on
 * unbind. The one-argument constructor searches the target itself as the root view. unbind may run
 * only once and throws on a second call.
 */
package me.veldabex.boatpilot.map.layers.vtm.layers.poly_report;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.veldabex.boatpilot.R;

public class PolyEditView_ViewBinding implements Unbinder {
  private PolyEditView target;

  public PolyEditView_ViewBinding(PolyEditView target) {
    this(target, target);
  }

  public PolyEditView_ViewBinding(PolyEditView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view is not an
    // ImageButton, so a mismatched layout fails at bind time.
    target.next = Utils.findRequiredViewAsType(source, R.id.next, "field 'next'", ImageButton.class);
    target.previous = Utils.findRequiredViewAsType(source, R.id.previous, "field 'previous'", ImageButton.class);
    target.add = Utils.findRequiredViewAsType(source, R.id.add, "field 'add'", ImageButton.class);
    target.remove = Utils.findRequiredViewAsType(source, R.id.remove, "field 'remove'", ImageButton.class);
    target.save = Utils.findRequiredViewAsType(source, R.id.save, "field 'save'", ImageButton.class);
  }

  @Override
  public void unbind() {
    PolyEditView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.next = null;
    target.previous = null;
    target.add = null;
    target.remove = null;
    target.save = null;
  }
}
