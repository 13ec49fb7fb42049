/*
 * Connects Routes2Fragment's layout to its fields and its click handler. The constructor looks up
 * rv and llInfo and wires both rlCloseDlg and llGeneralInfo to closeInfoDlg through debouncing
 * listeners; unbind undoes all of this. Every lookup is required, so a layout missing any of these
 * ids fails at bind time rather than later.
 */
package me.veldabex.boatpilot.map.sidebar.routes2;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.veldabex.boatpilot.R;

public class Routes2Fragment_ViewBinding implements Unbinder {
  private Routes2Fragment target;

  /**
   * Kept only so that unbind can remove the listener set on this view.
   */
  private View view7f090289;

  private View view7f0901dc;

  public Routes2Fragment_ViewBinding(final Routes2Fragment target, View source) {
    this.target = target;

    View view;
    target.rv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'rv'", RecyclerView.class);
    target.llInfo = Utils.findRequiredViewAsType(source, R.id.llInfo, "field 'llInfo'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.rlCloseDlg, "method 'closeInfoDlg'");
    view7f090289 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeInfoDlg();
      }
    });
    view = Utils.findRequiredView(source, R.id.llGeneralInfo, "method 'closeInfoDlg'");
    view7f0901dc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeInfoDlg();
      }
    });
  }

  /**
   * Clears the fragment's view fields and both click listeners so the views can be released. A
   * second call throws, because target is already null.
   */
  @Override
  public void unbind() {
    Routes2Fragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv = null;
    target.llInfo = null;

    view7f090289.setOnClickListener(null);
    view7f090289 = null;
    view7f0901dc.setOnClickListener(null);
    view7f0901dc = null;
  }
}
