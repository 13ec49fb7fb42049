/*
 * Binds ToolView's fields to the views in its layout by id, checking each view's type, and wires
 * the regions panel's click to ToolView.regionsLayoutToolsView. The constructor does all lookups
 * at once. unbind clears every field and removes that click listener so the views no longer call
 * back into the target, and it may run only once.
 */
package me.veldabex.boatpilot.map.tools;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.veldabex.boatpilot.R;

public class ToolView_ViewBinding implements Unbinder {
  private ToolView target;

  private View view7f09027b;

  /**
   * Uses the ToolView itself as the root for every id lookup.
   */
  public ToolView_ViewBinding(ToolView target) {
    this(target, target);
  }

  public ToolView_ViewBinding(final ToolView target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has another type; the quoted text names
    // the field in that error.
    target.settingsButton = Utils.findRequiredViewAsType(source, R.id.settings, "field 'settingsButton'", ImageButton.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.titleTextView, "field 'titleTextView'", TextView.class);
    target.navLayerOnOffToggle = Utils.findRequiredViewAsType(source, R.id.navLayerOnOffToggle, "field 'navLayerOnOffToggle'", ToggleButton.class);
    target.aisToggle = Utils.findRequiredViewAsType(source, R.id.aisToggle, "field 'aisToggle'", ToggleButton.class);
    target.filter = Utils.findRequiredViewAsType(source, R.id.filterToogle, "field 'filter'", ToggleButton.class);
    target.tvFilterCount = Utils.findRequiredViewAsType(source, R.id.tvFilterCount, "field 'tvFilterCount'", TextView.class);
    target.trackToggle = Utils.findRequiredViewAsType(source, R.id.trackToggle, "field 'trackToggle'", ToggleButton.class);
    target.rlAddLandmarkButtonEx = Utils.findRequiredViewAsType(source, R.id.rlAddLandmarkButtonEx, "field 'rlAddLandmarkButtonEx'", RelativeLayout.class);
    target.addLandmarkButton = Utils.findRequiredViewAsType(source, R.id.addLandmarkButton, "field 'addLandmarkButton'", ImageButton.class);
    target.rlRouteModeToggleEx = Utils.findRequiredViewAsType(source, R.id.rlRouteModeToggleEx, "field 'rlRouteModeToggleEx'", RelativeLayout.class);
    target.routeModeToggle = Utils.findRequiredViewAsType(source, R.id.routeModeToggle, "field 'routeModeToggle'", ToggleButton.class);
    target.rlPositionEx = Utils.findRequiredViewAsType(source, R.id.rlPositionEx, "field 'rlPositionEx'", RelativeLayout.class);
    target.currentPositionToggle = Utils.findRequiredViewAsType(source, R.id.position, "field 'currentPositionToggle'", ToggleButton.class);
    target.rlPolyReportModeToggleEx = Utils.findRequiredViewAsType(source, R.id.rlPolyReportModeToggleEx, "field 'rlPolyReportModeToggleEx'", RelativeLayout.class);
    target.polyReportModeToggle = Utils.findRequiredViewAsType(source, R.id.polyReportModeToggle, "field 'polyReportModeToggle'", ToggleButton.class);
    target.rlBoatguardEx = Utils.findRequiredViewAsType(source, R.id.rlBoatguardEx, "field 'rlBoatguardEx'", RelativeLayout.class);
    target.ibBoatguard = Utils.findRequiredViewAsType(source, R.id.ibBoatguard, "field 'ibBoatguard'", ImageButton.class);
    target.rlBoatguardBadge = Utils.findRequiredViewAsType(source, R.id.rlBoatguardBadge, "field 'rlBoatguardBadge'", RelativeLayout.class);
    target.tvBoatguardBadge = Utils.findRequiredViewAsType(source, R.id.tvBoatguardBadge, "field 'tvBoatguardBadge'", TextView.class);
    target.rlMessagesEx = Utils.findRequiredViewAsType(source, R.id.rlMessagesEx, "field 'rlMessagesEx'", RelativeLayout.class);
    target.ibMessages = Utils.findRequiredViewAsType(source, R.id.ibMessages, "field 'ibMessages'", ImageButton.class);
    target.rlMessagesBadge = Utils.findRequiredViewAsType(source, R.id.rlMessagesBadge, "field 'rlMessagesBadge'", RelativeLayout.class);
    target.tvMessagesBadge = Utils.findRequiredViewAsType(source, R.id.tvMessagesBadge, "field 'tvMessagesBadge'", TextView.class);
    // Kept as a plain View, so only presence is checked, not type.
    target.leftToolViewLayout = Utils.findRequiredView(source, R.id.leftToolViewLayout, "field 'leftToolViewLayout'");
    // Looked up once and used for both the field and the click handler; the message names both, so
    // an error for a missing view points at either use.
    view = Utils.findRequiredView(source, R.id.regionsLayoutToolsView, "field 'regionsLayoutToolsView' and method 'regionsLayoutToolsView'");
    target.regionsLayoutToolsView = Utils.castView(view, R.id.regionsLayoutToolsView, "field 'regionsLayoutToolsView'", LinearLayout.class);
    // Held so unbind can remove the click listener from this exact view.
    view7f09027b = view;
    // Clicks that arrive before the debouncing listener re-enables itself are dropped, so a fast
    // double tap flips the cellular option only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.regionsLayoutToolsView(clicked);
      }
    });
    target.cellularCheckBox = Utils.findRequiredViewAsType(source, R.id.cellularCheckBox, "field 'cellularCheckBox'", CheckBox.class);
    target.centerToolViewLayout = Utils.findRequiredView(source, R.id.centerToolViewLayout, "field 'centerToolViewLayout'");
    target.barMenuButtons = Utils.findRequiredViewAsType(source, R.id.barMenuButtonsGroup, "field 'barMenuButtons'", Group.class);
  }

  @Override
  public void unbind() {
    ToolView target = this.target;
    // A second unbind throws, since the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the views be released while ToolView lives; ToolView methods that
    // dereference them throw NullPointerException after this.
    target.settingsButton = null;
    target.titleTextView = null;
    target.navLayerOnOffToggle = null;
    target.aisToggle = null;
    target.filter = null;
    target.tvFilterCount = null;
    target.trackToggle = null;
    target.rlAddLandmarkButtonEx = null;
    target.addLandmarkButton = null;
    target.rlRouteModeToggleEx = null;
    target.routeModeToggle = null;
    target.rlPositionEx = null;
    target.currentPositionToggle = null;
    target.rlPolyReportModeToggleEx = null;
    target.polyReportModeToggle = null;
    target.rlBoatguardEx = null;
    target.ibBoatguard = null;
    target.rlBoatguardBadge = null;
    target.tvBoatguardBadge = null;
    target.rlMessagesEx = null;
    target.ibMessages = null;
    target.rlMessagesBadge = null;
    target.tvMessagesBadge = null;
    target.leftToolViewLayout = null;
    target.regionsLayoutToolsView = null;
    target.cellularCheckBox = null;
    target.centerToolViewLayout = null;
    target.barMenuButtons = null;

    // Removing the listener stops the regions panel from calling regionsLayoutToolsView on the
    // unbound target.
    view7f09027b.setOnClickListener(null);
    view7f09027b = null;
  }
}
