/*
 * Registers itself with the system LocationManager for GPS and network updates, caches the newest
 * fix and relays each fix to registered listeners. enableMyLocation and the provider on/off
 * callbacks all go through enableBestAvailableProvider. That method drops any current registration
 * and re-registers with every enabled GPS or network provider. The tracker's own lock guards
 * lastLocation and the enabled flag, while the listener list is guarded by locking the list.
 */
package me.veldabex.boatpilot.map;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * This class is used handeling a onlocationchanged call by several listeners..
 *
 */
public class PostionTracker implements android.location.LocationListener {

	private final LocationManager locationManager;
	/**
	 * A listener already in the list is not added a second time.
	 */
	private List<LocationListener> listeners = new ArrayList<LocationListener>();
	private Location lastLocation;
	/**
	 * Both default to 0 and are read only when registering, so changes take effect at the next
	 * enable or provider change.
	 */
	private float minDistance;
	private long minTime;
	private boolean myLocationEnabled;

	/**
	 * Interface for a lsitener to events from the postion tracker.
	 */
	public interface LocationListener {
		void onLocationChanged(Location location);
	}

	/**
	 * Create a postion tracker providing current location and listeners to location changes
	 */

	@Inject
	public PostionTracker(Context context) {
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public synchronized void disableMyLocation() {
		if (myLocationEnabled) {
			myLocationEnabled = false;
			locationManager.removeUpdates(this);
		}
	}

	/**
	 * Returns true when at least one GPS or network provider was enabled and registered.
	 */
	public synchronized boolean enableMyLocation(boolean center) {
		return enableBestAvailableProvider();
	}

	public synchronized Location getLastLocation() {
		return lastLocation;
	}

	public synchronized boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public void addLocationListner(LocationListener listener) {
		synchronized (listeners) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public void removeListner(LocationListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// lastLocation is updated under the tracker lock, and that lock is released before
		// notifying, so listeners do not run while holding it.
		synchronized (this) {
			lastLocation = location;
		}
		synchronized (listeners) {
			// Iterating a copy lets a listener add or remove listeners from its own callback
			// without a ConcurrentModificationException.
			for (LocationListener listener : new ArrayList<LocationListener>(listeners)) {
				listener.onLocationChanged(location);
			}
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// do nothing
	}

	@Override
	public void onProviderEnabled(String provider) {
		enableBestAvailableProvider();
	}

	@Override
	public void onProviderDisabled(String provider) {
		enableBestAvailableProvider();
	}

	public void setMinDistance(float minDistance) {
		this.minDistance = minDistance;
	}

	public void setMinTime(long minTime) {
		this.minTime = minTime;
	}

	private synchronized boolean enableBestAvailableProvider() {
		// Removing updates first keeps repeated calls from stacking registrations.
		disableMyLocation();
		boolean result = false;
		// Only enabled providers are listed. GPS and network can both be registered at once, and
		// the result is false when neither is enabled.
		for (String provider : locationManager.getProviders(true)) {
			if (LocationManager.GPS_PROVIDER.equals(provider)
					|| LocationManager.NETWORK_PROVIDER.equals(provider)) {
				locationManager.requestLocationUpdates(provider, minTime, minDistance, this);
				result = true;
			}
		}

		myLocationEnabled = result;
		return result;
	}
}
