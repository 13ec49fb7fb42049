/*
 * Renders a landmark's marine services as a row of icons. createView adds one padded ImageView to
 * the inflated container for each entry of SERVICES, in array order. bind walks the same array and
 * shows or hides the child at each index, depending on whether the item's list contains that
 * service. Both methods rely on child i being the icon added for SERVICES[i].
 */
package me.veldabex.boatpilot.screens.landmark.details;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import java.util.List;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.map.layers.landmarks.MarineServices;

final class ServicesViewHolder extends RecyclerView.ViewHolder {

    /**
     * Position in this array is the child index used by both createView and bind, so this order is
     * the on-screen order of the icons.
     */
    private static final MarineServices[] SERVICES = {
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

    ServicesViewHolder(@NonNull ViewGroup parent) {
        super(createView(parent));
        ButterKnife.bind(this, itemView);
    }

    public void bind(ServicesItem item) {
        final List<MarineServices> marineServices = item.getServices();
        final int servicesCount = SERVICES.length;
        final ViewGroup parent = (ViewGroup) itemView;
        // Example: for a list holding only water and bank, children 6 and 9 become VISIBLE and the
        // other fifteen become GONE. An empty list hides every icon.
        for (int i = 0; i < servicesCount; i++) {
            final boolean isServiceAvailable = marineServices.contains(SERVICES[i]);
            parent.getChildAt(i).setVisibility(isServiceAvailable ? View.VISIBLE : View.GONE);
        }
    }

    private static View createView(@NonNull ViewGroup parent) {
        final Context context = parent.getContext();
        final LayoutInflater inflater = LayoutInflater.from(context);
        final ViewGroup view = (ViewGroup) inflater.inflate(R.layout.layout_landmark_details_services, parent, false);
        for (MarineServices service : SERVICES) {
            final ImageView imageView = new ImageView(context);
            final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                                                   ViewGroup.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(params);
            // getDimension returns pixels as a float and the cast truncates, so 10.5px becomes 10.
            final int padding = (int) context.getResources().getDimension(R.dimen.landmark_details_small_spacing);
            imageView.setPadding(padding, padding, padding, padding);
            view.addView(imageView);
            imageView.setImageResource(service.getDrawable_id());
        }
        return view;
    }
}
