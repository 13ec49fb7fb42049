/*
 * Presents user-defined landmark types in a three-tab grid picker and remembers the one tapped.
 * init inflates a TabHost holding three GridViews, fills each with one LandmarkType group and
 * wires the listeners. Taps on the navigation and social grids store the type that getSelectedType
 * returns. Item taps in all three grids, and tab switches, play the injected click effect.
 */
package me.veldabex.boatpilot.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.effects.Effects;
import me.veldabex.boatpilot.map.layers.landmarks.LandmarkType;

public class LandmarkTypeSelectorView extends LinearLayout implements GridView.OnItemClickListener {

	/**
	 * Null until a navigation or social item is tapped; each later tap replaces it.
	 */
	private LandmarkType selectedType = null;

	@Inject
	Effects effects;

	/**
	 * All three constructors funnel into init, so the view is built the same way whether it comes
	 * from XML or from code.
	 */
	public LandmarkTypeSelectorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public LandmarkTypeSelectorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LandmarkTypeSelectorView(Context context) {
		super(context);
		init(context);
	}

	private GridView navigationView;
	private GridView socialView;
	private GridView commerceView;
	private ArrayAdapter<LandmarkType> adapter;

	private void init(Context context) {
		// Injection must come before the listeners below, because they call effects.
		Boatpilot.applicationComponent().inject(this);
		// Attaching to this view makes the inflated tabs and grids its children, so the
		// findViewById calls below can find them.
		LayoutInflater.from(context).inflate(R.layout.landmarktype_selection_view, this, true);

		TabHost tabs = findViewById(R.id.pager);

		navigationView = findViewById(R.id.navigation);
		socialView = findViewById(R.id.social);
		commerceView = findViewById(R.id.commerce);

		navigationView.setAdapter(getAdapter(LandmarkType.Group.NAVIGATION));
		socialView.setAdapter(getAdapter(LandmarkType.Group.SOCIAL));
		commerceView.setAdapter(getAdapter(LandmarkType.Group.COMMERCE));

		navigationView.setOnItemClickListener(this);
		socialView.setOnItemClickListener(this);
		// commerce items only play the click effect, they are not selectable
		commerceView.setOnItemClickListener((adapterView, view, i, l) -> effects.onClick());

		// A TabHost found by id needs setup() before addTab.
		tabs.setup();
		TabHost.TabSpec spec = tabs.newTabSpec("tag1");

		spec.setContent(R.id.navigation);
		spec.setIndicator("Navigation");
		tabs.addTab(spec);

		spec = tabs.newTabSpec("tag2");
		spec.setContent(R.id.social);
		spec.setIndicator("Social");
		tabs.addTab(spec);

		spec = tabs.newTabSpec("tag2");
		spec.setContent(R.id.commerce);
		spec.setIndicator("Commerce");
		tabs.addTab(spec);

		tabs.setOnTabChangedListener(tabName -> {
			effects.onClick();
		});


	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		effects.onClick();
		selectedType = (LandmarkType) adapterView.getItemAtPosition(i);
	}

	private TypeAdapter getAdapter(LandmarkType.Group group) {
 		List<LandmarkType> item =  sortByDialogOrder(LandmarkType.getUserDefined(group));
		return new TypeAdapter(getContext(), item);
	}

	/**
	 * Sorts a copy in descending add-dialog order, so orders 1, 5, 3 become 5, 3, 1. The sort is
	 * stable, so equal orders keep their input order.
	 */
	private List<LandmarkType> sortByDialogOrder(List<LandmarkType> types) {
		List<LandmarkType> sorted = new ArrayList<>(types);
		Collections.sort(sorted, (lhs, rhs) -> Integer.compare(rhs.getAddDialogOrder(), lhs.getAddDialogOrder()));
		return sorted;
	}

	public LandmarkType getSelectedType() {
		return selectedType;
	}

	private class TypeAdapter extends ArrayAdapter<LandmarkType> {
		public TypeAdapter(Context context, List<LandmarkType> objects) {
			// The list from getAdapter is sorted again here; because the sort is stable, its order
			// does not change.
			super(context, R.layout.landmarktype_selection_view_item, sortByDialogOrder(objects));
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			View itemView = convertView;
			if (itemView == null) {
				itemView = LayoutInflater.from(getContext()).inflate(R.layout.landmarktype_selection_view_item, parent, false);
			}
			ImageView icon = itemView.findViewById(R.id.icon);
			icon.setImageResource(getItem(position).getResource());
			TextView label = itemView.findViewById(R.id.label);
			label.setText(getItem(position).getName());
			return itemView;
		}
	};
}
