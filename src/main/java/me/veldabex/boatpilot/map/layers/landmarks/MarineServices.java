/*
 * Lists marine service kinds, each tied at declaration to the drawable resource for its icon,
 * which callers read through getDrawable_id.
 */
package me.veldabex.boatpilot.map.layers.landmarks;

import me.veldabex.boatpilot.R;

/**
 * Marine service types with their icons
 */
public enum MarineServices {
    bank(R.drawable.ic_service_bank),
    phone(R.drawable.ic_service_phone),
    crane(R.drawable.ic_service_crane),
    doctor(R.drawable.ic_service_doctor),
    electricity(R.drawable.ic_service_electricity),
    petrolium(R.drawable.ic_service_petrolium),
    restaurant(R.drawable.ic_service_restaurant),
    service(R.drawable.ic_service_service),
    mooring(R.drawable.ic_service_mooring),
    dry_dock(R.drawable.ic_service_dry_dock),
    customs(R.drawable.ic_service_customs),
    shop(R.drawable.ic_service_shop),
    water(R.drawable.ic_service_water),
    shower(R.drawable.ic_service_shower),
    washer(R.drawable.ic_service_washer),
    wifi(R.drawable.ic_service_wifi),
    garbage(R.drawable.ic_service_garbage);

    /**
     * Set once for each constant by the constructor and never changed afterwards.
     */
    private int drawable_id;

    private MarineServices(int drawable_id) {
        this.drawable_id = drawable_id;
    }

    public int getDrawable_id() {
        return this.drawable_id;
    }
}
