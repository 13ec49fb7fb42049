/*
 * Connects a MapItemViewHolder to the views of its row. The constructor finds each of the thirteen
 * views by id, casts it to the field's type and assigns it, and unbind sets all thirteen fields
 * back to null.
 */
package me.veldabex.boatpilot.map.sidebar.maps.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.veldabex.boatpilot.R;

public class MapItemViewHolder_ViewBinding implements Unbinder {
  private MapItemViewHolder target;

  public MapItemViewHolder_ViewBinding(MapItemViewHolder target, View source) {
    // The target is kept so that unbind can reach the same holder later.
    this.target = target;

    // findRequiredViewAsType fails with a message naming the field when the id is missing from
    // source, so a layout lacking one of these views is caught here before bind ever runs.
    target.rlFirstLetter = Utils.findRequiredViewAsType(source, R.id.rlFirstLetter, "field 'rlFirstLetter'", RelativeLayout.class);
    target.tvFirstLetter = Utils.findRequiredViewAsType(source, R.id.tvFirstLetter, "field 'tvFirstLetter'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvDescription = Utils.findRequiredViewAsType(source, R.id.tvDescription, "field 'tvDescription'", TextView.class);
    target.clFunction = Utils.findRequiredViewAsType(source, R.id.clFunction, "field 'clFunction'", ConstraintLayout.class);
    target.rlIcons = Utils.findRequiredViewAsType(source, R.id.rlIcons, "field 'rlIcons'", RelativeLayout.class);
    target.ivDownload = Utils.findRequiredViewAsType(source, R.id.ivDownload, "field 'ivDownload'", ImageView.class);
    target.rlDownloadProgress = Utils.findRequiredViewAsType(source, R.id.rlDownloadProgress, "field 'rlDownloadProgress'", RelativeLayout.class);
    target.pbDownloadProgress = Utils.findRequiredViewAsType(source, R.id.pbDownloadProgress, "field 'pbDownloadProgress'", ProgressBar.class);
    target.ivPause = Utils.findRequiredViewAsType(source, R.id.ivPause, "field 'ivPause'", ImageView.class);
    target.ivStart = Utils.findRequiredViewAsType(source, R.id.ivStart, "field 'ivStart'", ImageView.class);
    target.ivUnzip = Utils.findRequiredViewAsType(source, R.id.ivUnzip, "field 'ivUnzip'", ImageView.class);
    target.tvInfo = Utils.findRequiredViewAsType(source, R.id.tvInfo, "field 'tvInfo'", TextView.class);
  }

  @Override
  public void unbind() {
    // The field is copied to a local and then nulled before the views are cleared, so a second
    // unbind hits the null check and throws instead of repeating the work.
    MapItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the holder's view fields are null, so bind must not run on that holder again
    // unless it is bound anew.
    target.rlFirstLetter = null;
    target.tvFirstLetter = null;
    target.tvTitle = null;
    target.tvDescription = null;
    target.clFunction = null;
    target.rlIcons = null;
    target.ivDownload = null;
    target.rlDownloadProgress = null;
    target.pbDownloadProgress = null;
    target.ivPause = null;
    target.ivStart = null;
    target.ivUnzip = null;
    target.tvInfo = null;
  }
}
