/*
 * Shows a row of marine service icons for a landmark and marks which ones are offered. createView
 * inflates a container and appends one icon per entry in SERVICES. The constructor attaches click
 * handlers that report the service behind each icon. bind then sets each icon's transparency from
 * the item's service set. All three steps depend on child index i matching SERVICES[i], so the
 * array order is also the on-screen order.
 */
package me.veldabex.boatpilot.screens.landmark.editor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;

import java.util.Set;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.map.layers.landmarks.MarineServices;

final class ServicesViewHolder extends BaseViewHolder {
	
	/**
	 * Offered services are drawn fully opaque, while missing ones fade to a quarter of full
	 * opacity.
	 */
	private static final float ACTIVE_ITEM_ALPHA = 1.0f;
	private static final float INACTIVE_ITEM_ALPHA = 0.25f;
	
	/**
	 * The order here fixes both the icon order on screen and the index used to map a clicked or
	 * shaded child back to its service.
	 */
	private static final MarineServices[] SERVICES = new MarineServices[] {
			MarineServices.shop,
			MarineServices.garbage,
			MarineServices.shower,
			MarineServices.wifi,
			MarineServices.petrolium,
			MarineServices.phone,
			MarineServices.water,
			MarineServices.electricity,
			MarineServices.doctor,
			MarineServices.bank,
			MarineServices.mooring,
			MarineServices.customs,
			MarineServices.washer,
			MarineServices.dry_dock,
			MarineServices.crane,
			MarineServices.restaurant,
			MarineServices.service
	};
	
	ServicesViewHolder(ViewGroup parent, ServiceClickListener servicesClickListener) {
		super(createView(parent));
		ButterKnife.bind(this, itemView);
		
		// With a null listener the icons stay non-clickable, and the row is display only.
		if (servicesClickListener != null) {
			final ViewGroup servicesTable = (ViewGroup) itemView;
			final int childCount = servicesTable.getChildCount();
			for (int i = 0; i < childCount; ++i) {
				// Child i is paired with SERVICES[i], the order in which createView appends the
				// icons; the final local gives each lambda its own service instead of the loop
				// variable.
				final MarineServices marineService = SERVICES[i];
				View childView = servicesTable.getChildAt(i);
				childView.setOnClickListener(view -> servicesClickListener.onServiceClick(marineService));
			}
			
		}
	}
	
	/**
	 * Walks every entry of SERVICES and sets the alpha of the matching child; for example, a set
	 * of {wifi, water} makes children 3 and 6 opaque and all others 0.25.
	 */
	public void bind(ServicesItem item) {
		Set<MarineServices> allServices = item.getServices();
		final int horizontalItemsCount = SERVICES.length;
		final ViewGroup table = (ViewGroup) itemView;
		for (int i = 0; i < horizontalItemsCount; ++i) {
			boolean serviceActive = allServices.contains(SERVICES[i]);
			final float alpha = serviceActive ? ACTIVE_ITEM_ALPHA : INACTIVE_ITEM_ALPHA;
			
			final View childAt = table.getChildAt(i);
			childAt.setAlpha(alpha);
		}
	}
	
	private static View createView(ViewGroup parent) {
		final Context context = parent.getContext();
		final LayoutInflater inflater = LayoutInflater.from(context);
		
		final ViewGroup view = (ViewGroup) inflater.inflate(R.layout.layout_landmark_details_services, parent, false);
		
		// Add service icons programmatically, one per entry in SERVICES
		for (MarineServices marineService : SERVICES) {
			ImageView iconView = new ImageView(context);
			iconView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// The dimension comes back in pixels as a float and is truncated to an int, then
			// applied as equal padding on all four sides.
			int pixels = (int) context.getResources().getDimension(R.dimen.landmark_details_small_spacing);
			iconView.setPadding(pixels, pixels, pixels, pixels);
			view.addView(iconView);
			iconView.setImageResource(marineService.getDrawable_id());
		}
		return view;
	}
	
	interface ServiceClickListener {
		void onServiceClick(MarineServices service);
	}
}
