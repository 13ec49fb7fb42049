/*
 * Flat list adapter that mixes group title strings and LandmarkType rows. The constructor walks
 * the filter groups in enum order, adding each title and then each member type whose database name
 * has not yet appeared in that group. getItemViewType tells headers from items by runtime class.
 * Item rows show the icon, name and current level, with plus and minus buttons that write through
 * ZoomLevelHelper; because the adapter listens to those preferences, each write rebinds all rows
 * and the new value appears.
 */
package me.veldabex.boatpilot.screens.zoom;

import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.map.layers.landmarks.LandmarkType;

public class ZoomListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SharedPreferences.OnSharedPreferenceChangeListener{
  private static final int TYPE_HEADER = 0;  // Declaring Variable to Understand which View is being worked on
  private static final int TYPE_ITEM = 1;

  /**
   * Raw list of String headers and LandmarkType items, in display order.
   */
  private List data = new ArrayList();


  ZoomLevelHelper zoomLevelHelper;

  ZoomListAdapter(ZoomLevelHelper zoomLevelHelper) {
    this.zoomLevelHelper = zoomLevelHelper;
    // Registered as a preferences listener, so any key change in the zooms file refreshes all rows
    // through onSharedPreferenceChanged.
    zoomLevelHelper.registerListener(this);
    for (LandmarkType.FilterGroup filterGroup : LandmarkType.FilterGroup.values()) {
      data.add(filterGroup.getTitle());
      // The name set is per group, so a database name repeated in another group still gets a row
      // there. Within one group, of two types mapping to the same name, only the first in enum
      // order gets a row.
      Set<String> names = new HashSet<>();
      for (LandmarkType landmarkType : LandmarkType.values()) {
        if (landmarkType.getFilterGroup().equals(filterGroup)) {
          if (!names.contains(zoomLevelHelper.toDatabaseType(landmarkType))) {
            names.add(zoomLevelHelper.toDatabaseType(landmarkType));
            data.add(landmarkType);
          }
        }
      }
    }
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    // Any key change refreshes every row, not just the one that changed.
    this.notifyDataSetChanged();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    switch (getItemViewType(position)) {
      case TYPE_ITEM:
        ZoomViewHolder zoomViewHolder = (ZoomViewHolder) holder;
        // The lambdas below capture this row's type, and each rebind replaces them, so a recycled
        // row never keeps the handlers of the type it showed before.
        LandmarkType value = (LandmarkType) data.get(position);

        zoomViewHolder.imageView.setImageResource(value.getResource());
        zoomViewHolder.label.setText(value.getName());
        zoomViewHolder.value.setText(String.valueOf(zoomLevelHelper.getForType(value)));
        zoomViewHolder.plus.setOnClickListener(view -> {
          // Reads the current level and writes it plus one, for example 12 becomes 13; the
          // preferences callback then rebinds the row.
          zoomLevelHelper.setForType(value, zoomLevelHelper.getForType(value) + 1);

        });
        zoomViewHolder.minus.setOnClickListener(view -> {
          zoomLevelHelper.setForType(value, zoomLevelHelper.getForType(value) - 1);
        });
        break;
      case TYPE_HEADER:
        ZoomHeaderHolder zoomHeaderHolder = (ZoomHeaderHolder) holder;
        String header = (String) data.get(position);
        zoomHeaderHolder.label.setText(header);
        break;
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if (viewType == TYPE_ITEM) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.zoomitem, parent, false);
      return new ZoomViewHolder(view);
    }
    if (viewType == TYPE_HEADER) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.zoomitemheader, parent, false);
      return new ZoomHeaderHolder(view);
    }
    // An entry that is neither String nor LandmarkType gets view type -1 and ends up here.
    throw new RuntimeException("Unsupported viewType");
  }

  /**
   * Looks up the row's views once per holder so binding does not search the layout again.
   */
  public static class ZoomViewHolder extends RecyclerView.ViewHolder {
    public TextView label;
    public EditText value;
    public ImageView imageView;
    Button plus;
    Button minus;

    public ZoomViewHolder(View v) {
      super(v);
      label = (TextView) v.findViewById(R.id.label);
      value = (EditText) v.findViewById(R.id.edit);
      imageView = (ImageView) v.findViewById(R.id.icon);
      plus = (Button) v.findViewById(R.id.up);
      minus = (Button) v.findViewById(R.id.down);
    }
  }

  public static class ZoomHeaderHolder extends RecyclerView.ViewHolder {
    public TextView label;

    public ZoomHeaderHolder(View v) {
      super(v);
      label = (TextView) v.findViewById(R.id.label);
    }
  }

  @Override
  public int getItemViewType(int position) {
    // Strings are checked first, and they mark group headers.
    if (data.get(position) instanceof String) {
      return TYPE_HEADER;
    }
    if (data.get(position) instanceof LandmarkType) {
      return TYPE_ITEM;
    }
    return -1;
  }

  @Override
  public int getItemCount() {
    // The count includes the header rows as well as the type rows.
    return data.size();
  }
}
