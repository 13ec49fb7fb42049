/*
 * Connects the five buttons of a RoutesEditVIew to its fields by looking up each id in the source
 * view, and undoes this in unbind. Each lookup throws if the id is missing or the view is not an
 * ImageButton.
 */
package me.veldabex.boatpilot.map.routes;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.veldabex.boatpilot.R;

public class RoutesEditVIew_ViewBinding implements Unbinder {
  private RoutesEditVIew target;

  public RoutesEditVIew_ViewBinding(RoutesEditVIew target) {
    this(target, target);
  }

  public RoutesEditVIew_ViewBinding(RoutesEditVIew target, View source) {
    this.target = target;

    target.next = Utils.findRequiredViewAsType(source, R.id.next, "field 'next'", ImageButton.class);
    target.previous = Utils.findRequiredViewAsType(source, R.id.previous, "field 'previous'", ImageButton.class);
    target.add = Utils.findRequiredViewAsType(source, R.id.add, "field 'add'", ImageButton.class);
    target.remove = Utils.findRequiredViewAsType(source, R.id.remove, "field 'remove'", ImageButton.class);
    target.save = Utils.findRequiredViewAsType(source, R.id.save, "field 'save'", ImageButton.class);
  }

  @Override
  public void unbind() {
    RoutesEditVIew target = this.target;
    // A second unbind fails at once because the first one nulled target; after unbinding, every
    // button field on the view is null again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.next = null;
    target.previous = null;
    target.add = null;
    target.remove = null;
    target.save = null;
  }
}
