/*
 * Binds a TrackIntervalView's child views, click handlers and dimensions, and undoes the view and
 * listener bindings. The constructor finds each required view by id in source, casts it to its
 * field's type and stores it in the target, and gives the three clickable containers listeners
 * that call onPlayStopClick, onSelectDateClick and onSaveClick. It also reads the two width
 * dimensions. unbind clears the fields and listeners and drops the target, so a second unbind
 * throws IllegalStateException.
 */
package me.veldabex.boatpilot.tracker2.controls;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.widget.rangeselector.RangeSelector;

public class TrackIntervalView_ViewBinding implements Unbinder {
  private TrackIntervalView target;

  /**
   * The clickable views are kept so unbind can remove their listeners.
   */
  private View rlPLayStopClickView;

  private View clDatePickerClickView;

  private View clSaveClickView;

  /**
   * The target itself is the view searched for children.
   */
  public TrackIntervalView_ViewBinding(TrackIntervalView target) {
    this(target, target);
  }

  public TrackIntervalView_ViewBinding(final TrackIntervalView target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is not found under source; the text names the field and
    // method for that error message.
    view = Utils.findRequiredView(source, R.id.rlPLayStop, "field 'rlPLayStop' and method 'onPlayStopClick'");
    target.rlPLayStop = Utils.castView(view, R.id.rlPLayStop, "field 'rlPLayStop'", RelativeLayout.class);
    rlPLayStopClickView = view;
    // The debouncing listener lets one click through and ignores others that arrive right after
    // it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayStopClick();
      }
    });
    target.ivPlayStop = Utils.findRequiredViewAsType(source, R.id.ivPlayStop, "field 'ivPlayStop'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.clDatePicker, "field 'clDatePicker' and method 'onSelectDateClick'");
    target.clDatePicker = Utils.castView(view, R.id.clDatePicker, "field 'clDatePicker'", ConstraintLayout.class);
    clDatePickerClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectDateClick();
      }
    });
    target.tvDates = Utils.findRequiredViewAsType(source, R.id.tvDates, "field 'tvDates'", TextView.class);
    view = Utils.findRequiredView(source, R.id.clSave, "field 'clSave' and method 'onSaveClick'");
    target.clSave = Utils.castView(view, R.id.clSave, "field 'clSave'", ConstraintLayout.class);
    clSaveClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClick();
      }
    });
    target.mRangeSelector = Utils.findRequiredViewAsType(source, R.id.rangeSelector, "field 'mRangeSelector'", RangeSelector.class);
    // Dimensions are read in pixels from source's resources, and unbind leaves them in place.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.minWidthForSpacing = res.getDimension(R.dimen.track_filter_min_width_for_spacing);
    target.minWidth = res.getDimension(R.dimen.track_filter_min_width);
  }

  @Override
  public void unbind() {
    TrackIntervalView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlPLayStop = null;
    target.ivPlayStop = null;
    target.clDatePicker = null;
    target.tvDates = null;
    target.clSave = null;
    target.mRangeSelector = null;

    rlPLayStopClickView.setOnClickListener(null);
    rlPLayStopClickView = null;
    clDatePickerClickView.setOnClickListener(null);
    clDatePickerClickView = null;
    clSaveClickView.setOnClickListener(null);
    clSaveClickView = null;
  }
}
