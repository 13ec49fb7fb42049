/*
 * Uses ButterKnife to bind MapActivity's view fields and two click handlers to views in a layout,
 * and clears them on unbind. The constructor looks up fourteen views by id and assigns them to the
 * activity's fields. It then attaches debounced click listeners that forward taps on the
 * llCloseAlert and clAlertContainer views to closeAlertClick and alertContainerClick. unbind nulls
 * those fields and detaches both listeners, and may be called only once.
 */
package me.veldabex.boatpilot.map;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.ad.radar.ImView;
import me.veldabex.boatpilot.hud2.NavigationCircle2;
import me.veldabex.boatpilot.map.layers.vtm.layers.CrossLayer;
import me.veldabex.boatpilot.map.layers.vtm.layers.poly_report.PolyEditView;
import me.veldabex.boatpilot.map.routes.RoutesEditVIew;
import me.veldabex.boatpilot.map.routes.RoutesShowView;
import me.veldabex.boatpilot.map.sidebar.SideBarView;
import me.veldabex.boatpilot.map.tools.ToolView;
import me.veldabex.boatpilot.tracker2.controls.TrackIntervalView;

public class MapActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bound. unbind nulls it, and that null is what makes a second unbind throw.
   */
  private MapActivity target;

  /**
   * The two click views are kept so that unbind can remove their listeners.
   */
  private View view7f0901d7;

  private View view7f0900b9;

  public MapActivity_ViewBinding(MapActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set.
    this(target, target.getWindow().getDecorView());
  }

  public MapActivity_ViewBinding(final MapActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with an error naming the field if the id is missing from source. The
    // AsType variant also checks the view's class.
    target.crossLayer = Utils.findRequiredViewAsType(source, R.id.crossLayer, "field 'crossLayer'", CrossLayer.class);
    target.navigationCircle = Utils.findRequiredViewAsType(source, R.id.navigation_circle, "field 'navigationCircle'", NavigationCircle2.class);
    target.trackInterval = Utils.findRequiredViewAsType(source, R.id.filter_track, "field 'trackInterval'", TrackIntervalView.class);
    target.toolsView = Utils.findRequiredViewAsType(source, R.id.tools, "field 'toolsView'", ToolView.class);
    target.routesEditView = Utils.findRequiredViewAsType(source, R.id.routes_edit, "field 'routesEditView'", RoutesEditVIew.class);
    target.routesShowView = Utils.findRequiredViewAsType(source, R.id.routes_show, "field 'routesShowView'", RoutesShowView.class);
    target.polyEditView = Utils.findRequiredViewAsType(source, R.id.poly_edit, "field 'polyEditView'", PolyEditView.class);
    // Bound as a plain View, with no cast.
    target.shadow_left = Utils.findRequiredView(source, R.id.left_shadow, "field 'shadow_left'");
    target.imView = Utils.findRequiredViewAsType(source, R.id.im, "field 'imView'", ImView.class);
    target.sidebar = Utils.findRequiredViewAsType(source, R.id.sidebar, "field 'sidebar'", SideBarView.class);
    target.sideFragmentContainer = Utils.findRequiredView(source, R.id.sideFragment, "field 'sideFragmentContainer'");
    target.navMode = Utils.findRequiredViewAsType(source, R.id.routeModeToggle, "field 'navMode'", ToggleButton.class);
    target.rlAlert = Utils.findRequiredViewAsType(source, R.id.rlAlert, "field 'rlAlert'", RelativeLayout.class);
    target.tvAlertText = Utils.findRequiredViewAsType(source, R.id.tvAlertText, "field 'tvAlertText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.llCloseAlert, "method 'closeAlertClick'");
    view7f0901d7 = view;
    // DebouncingOnClickListener forwards a click to doClick and drops further clicks that arrive
    // before its debounce resets.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.closeAlertClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.clAlertContainer, "method 'alertContainerClick'");
    view7f0900b9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.alertContainerClick();
      }
    });
  }

  @Override
  public void unbind() {
    MapActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.crossLayer = null;
    target.navigationCircle = null;
    target.trackInterval = null;
    target.toolsView = null;
    target.routesEditView = null;
    target.routesShowView = null;
    target.polyEditView = null;
    target.shadow_left = null;
    target.imView = null;
    target.sidebar = null;
    target.sideFragmentContainer = null;
    target.navMode = null;
    target.rlAlert = null;
    target.tvAlertText = null;

    // Removing the listeners drops their references to the activity, which the anonymous classes
    // capture.
    view7f0901d7.setOnClickListener(null);
    view7f0901d7 = null;
    view7f0900b9.setOnClickListener(null);
    view7f0900b9 = null;
  }
}
