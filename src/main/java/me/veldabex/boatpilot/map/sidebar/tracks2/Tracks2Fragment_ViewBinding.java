/*
 * Connects Tracks2Fragment's layout to its fields and click handler, and later removes those
 * connections. The constructor looks up rv and tvEmpty in the given root view and routes tvEmpty
 * clicks through a DebouncingOnClickListener to emptyClick. unbind nulls the fields and detaches
 * the listener.
 */
package me.veldabex.boatpilot.map.sidebar.tracks2;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.veldabex.boatpilot.R;

public class Tracks2Fragment_ViewBinding implements Unbinder {
  private Tracks2Fragment target;

  private View view7f090377;

  public Tracks2Fragment_ViewBinding(final Tracks2Fragment target, View source) {
    this.target = target;

    View view;
    // The lookup fails if either id is missing from source or has the wrong type, with the quoted
    // text naming the field.
    target.rv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'rv'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.tvEmpty, "field 'tvEmpty' and method 'emptyClick'");
    target.tvEmpty = Utils.castView(view, R.id.tvEmpty, "field 'tvEmpty'", TextView.class);
    // The view is kept so unbind can remove the listener, since tvEmpty itself is nulled there.
    view7f090377 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.emptyClick();
      }
    });
  }

  @Override
  public void unbind() {
    Tracks2Fragment target = this.target;
    // A second call throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv = null;
    target.tvEmpty = null;

    // Removing the listener drops the anonymous class's reference to the fragment.
    view7f090377.setOnClickListener(null);
    view7f090377 = null;
  }
}
