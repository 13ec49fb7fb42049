/*
 * Wires a MapsFragment to its layout. The constructor looks up the regions RecyclerView and the
 * cellular-download notice by id and stores them in the fragment's fields. unbind clears those
 * fields again, and calling it a second time throws.
 */
package me.veldabex.boatpilot.map.sidebar.maps;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.veldabex.boatpilot.R;

public class MapsFragment_ViewBinding implements Unbinder {
  private MapsFragment target;

  public MapsFragment_ViewBinding(MapsFragment target, View source) {
    this.target = target;

    target.rv = Utils.findRequiredViewAsType(source, R.id.regionsRecyclerView, "field 'rv'", RecyclerView.class);
    target.tvCellularDownloadDisabled = Utils.findRequiredViewAsType(source, R.id.tvCellularDownloadDisabled, "field 'tvCellularDownloadDisabled'", TextView.class);
  }

  @Override
  public void unbind() {
    MapsFragment target = this.target;
    // Because the target was nulled on the first call, this check makes any second unbind fail
    // instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv = null;
    target.tvCellularDownloadDisabled = null;
  }
}
