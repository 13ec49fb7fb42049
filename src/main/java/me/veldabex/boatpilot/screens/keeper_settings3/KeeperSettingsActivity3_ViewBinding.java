/*
 * Looks up the activity's four view fields by id and sets them, then nulls them again on unbind.
 */
package me.veldabex.boatpilot.screens.keeper_settings3;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.veldabex.boatpilot.R;

public class KeeperSettingsActivity3_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the bindings as cleared.
   */
  private KeeperSettingsActivity3 target;

  @UiThread
  public KeeperSettingsActivity3_ViewBinding(KeeperSettingsActivity3 target) {
    // With no source view given, the window's decor view is the search root.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public KeeperSettingsActivity3_ViewBinding(KeeperSettingsActivity3 target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or has another type, with the field name
    // in the message.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mMenu = Utils.findRequiredViewAsType(source, R.id.menu, "field 'mMenu'", RecyclerView.class);
    target.rvContent = Utils.findRequiredViewAsType(source, R.id.rvContent, "field 'rvContent'", RecyclerView.class);
    target.tvBoatgodDisconnected = Utils.findRequiredViewAsType(source, R.id.tvBoatgodDisconnected, "field 'tvBoatgodDisconnected'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    KeeperSettingsActivity3 target = this.target;
    // A second unbind throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mMenu = null;
    target.rvContent = null;
    target.tvBoatgodDisconnected = null;
  }
}
