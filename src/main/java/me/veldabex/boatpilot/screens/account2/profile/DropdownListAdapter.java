/*
 * Feeds a Spinner from a list of any type, taking each row's text from the title function and its
 * id from the id function. The collapsed view and the dropdown rows both go through bindView and
 * differ only in which platform layout is inflated. setItems copies the list and notifies the
 * Spinner, so later changes to the caller's own list are not shown until setItems is called again.
 */
package me.veldabex.boatpilot.screens.account2.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.veldabex.boatpilot.core.function.Function;
import me.veldabex.boatpilot.core.function.ToLongFunction;

/**
 * Spinner adapter showing each item's title; row ids come from the id function.
 */
public class DropdownListAdapter<T> extends BaseAdapter {
  private final Function<T, String> title;
  private final ToLongFunction<T> id;
  /**
   * Starts out empty, so getCount is 0 before the first setItems.
   */
  private List<T> items = new ArrayList<>();

  public DropdownListAdapter(Function<T, String> title, ToLongFunction<T> id) {
    this.title = title;
    this.id = id;
  }

  public void setItems(List<T> items) {
    // The copy keeps the adapter's list from changing under the Spinner between notifications; a
    // null list throws here.
    this.items = new ArrayList<>(items);
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public T getItem(int position) {
    return items.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Spinner.setSelection(-1) (nothing selected) asks for the id at -1 too.
    return position < 0 ? AdapterView.INVALID_ROW_ID : id.applyAsLong(getItem(position));
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    return bindView(position, convertView, parent, android.R.layout.simple_spinner_item);
  }

  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent) {
    return bindView(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
  }

  private View bindView(int position, View convertView, ViewGroup parent, int layout) {
    // convertView is reused when given; the cast below relies on both platform spinner layouts
    // having a TextView as their root.
    View view = convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    ((TextView) view).setText(title.apply(getItem(position)));
    return view;
  }
}
