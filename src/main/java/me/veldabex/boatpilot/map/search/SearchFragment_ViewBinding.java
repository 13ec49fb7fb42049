/*
 * Finds the search panel in a fragment's view by id and stores it in the fragment, failing if it
 * is missing or is not a SearchPanel; unbind clears the field and throws if called twice.
 */
package me.veldabex.boatpilot.map.search;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.veldabex.boatpilot.R;

public class SearchFragment_ViewBinding implements Unbinder {
  private SearchFragment target;

  public SearchFragment_ViewBinding(SearchFragment target, View source) {
    this.target = target;

    target.searchPanel = Utils.findRequiredViewAsType(source, R.id.search, "field 'searchPanel'", SearchPanel.class);
  }

  @Override
  public void unbind() {
    SearchFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchPanel = null;
  }
}
