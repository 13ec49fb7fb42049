/*
 * Supplies locations, and a bearing as heading, to a BaseCompass listener from the platform
 * LocationManager. enableBestAvailableProvider checks location permission, seeds from the fused
 * provider's last known location, and subscribes to each enabled GPS or network provider. Each fix
 * gets a derived speed if it has none, is stored as lastLocation, and is forwarded to the listener
 * together with its bearing. A delayed callback, re-armed for each new fix, reports lost validity
 * when no fresh fix has arrived. Once a GPS fix has been seen, non-GPS fixes are stored but not
 * forwarded.
 */
package me.veldabex.boatpilot.map.compass;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.LocationServices;

@Deprecated
public class NativeGpsCompass extends BaseCompass implements LocationListener {

    public static final int MY_GPS_PERMISSION = 1002;
    /**
     * Used both as the staleness limit in isValid and as the delay before each staleness check.
     */
    public static final int DELAY_MILLIS = 3000;
    private final Context context;
    private final LocationManager locationManager;
    private boolean myLocationEnabled;
    private Location lastLocation;
    Handler lastHandler = null;
    private boolean hasGpsLocation;
    private float minDistance = 0;
    private long minTime = 0;
    /**
     * Runs DELAY_MILLIS after the last new fix. If the fix is stale or has no bearing, the
     * listener is told validity is false and gets the last fix again with speed 0 and the current
     * time, and the checks stop. Otherwise, or with no listener or no fix, the callback posts
     * itself again.
     */
    private Runnable callback = new Runnable() {
        @Override
        public void run() {
            Log.d("app", "Location " + lastLocation + " rethrown.");
            if (listener != null && !isValid()) {
                listener.onValidationChange(false);
                if (lastLocation != null) {
                    // Thus speed will be 0
                    lastLocation.setSpeed(0);
                    lastLocation.setTime(System.currentTimeMillis());
                    listener.onLocation(lastLocation);
                    return;
                }
            }
            try {
                lastHandler.postDelayed(callback, DELAY_MILLIS);
            } catch (Exception ignore) {
            }
        }
    };

    public NativeGpsCompass(final Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(
                Context.LOCATION_SERVICE);
    }

    private synchronized void disableMyLocation() {
        if (myLocationEnabled) {
            myLocationEnabled = false;
            locationManager.removeUpdates(this);
            hasGpsLocation = false;
        }
    }

    private synchronized boolean enableMyLocation(boolean useFineAccuracy) {
        return enableBestAvailableProvider();
    }

    public synchronized Location getLastLocation() {
        return lastLocation;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null && lastLocation != null) {
            // Time delta (ms) from lastLocation (previous) to location (current).
            long delta_t = location.getTime() - lastLocation.getTime();
            // Get the distance to previous location.
            float distance = location.distanceTo(lastLocation);

            float speed = 0;
            // If the time delta > 0 and distance > 0 then calculate speed.
            if (delta_t > 0 && distance > 0) {
                // distance is a float, so this is float division. For example, 50 m over 10000 ms
                // gives 50 / 10000 * 1000 = 5 m/s.
                speed = Math.max(0, distance / delta_t * 1000);
            }
            Log.d("location", "location.hasBearing() = " + location.hasBearing() + ", location.getBearing() = " + location.getBearing() + ", location.hasSpeed() = " + location.hasSpeed() + ", location.getSpeed() = " + location.getSpeed());

            // The derived speed fills in only a missing platform speed. The first fix has no
            // predecessor, so it passes through unchanged.
            if (!location.hasSpeed()) {
                location.setSpeed(speed);
            }
            if (!location.hasBearing()) {
                location.getSpeed();
            }
        }

        // A reference comparison: the same Location object delivered twice is not new, so the
        // pending check is cancelled but not re-armed.
        boolean newLocation = lastLocation != location;
        lastLocation = location;
        String provider = null;
        try {
            // The fused last location can be null. getProvider then throws, the catch leaves
            // provider null, and the null check further down keeps it from the listener.
            provider = location.getProvider();
        } catch (Exception e) {
        }
        // Once a GPS fix has arrived, network fixes return here. They still replace lastLocation
        // but do not reset the timer or reach the listener, until disableMyLocation clears the
        // flag.
        if (LocationManager.GPS_PROVIDER.equals(provider)) {
            hasGpsLocation = true;
        } else if (hasGpsLocation) {
            return;
        }

        if (lastHandler != null) {
            lastHandler.removeCallbacks(callback);
        }
        if (newLocation) {
            lastHandler = new Handler();
            lastHandler.postDelayed(callback, DELAY_MILLIS);
        }

        if (listener != null && location != null) {
            listener.onLocation(location);
            if (location.hasBearing()) {
                listener.onHeading(location.getBearing());
            }
        }
    }

    @Override
    public boolean isValid() {
        // Valid only with a bearing and a fix time less than 3000 ms old. A fix stamped at t is
        // invalid from t+3000.
        return this.lastLocation != null && this.lastLocation.hasBearing()
                && System.currentTimeMillis() - this.lastLocation.getTime() < DELAY_MILLIS;
    }

    public void setMinDistance(float minDistance) {
        this.minDistance = minDistance;
    }

    public void setMinTime(long minTime) {
        this.minTime = minTime;
    }

    public synchronized boolean enableBestAvailableProvider() {
        // Removes any current subscription and clears the GPS flag, so repeated calls do not stack
        // registrations.
        disableMyLocation();

        // With neither location permission granted, both are requested from an Activity context
        // under MY_GPS_PERMISSION, and nothing is subscribed.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (context instanceof Activity) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, MY_GPS_PERMISSION);
            }
            return false;
        }
        LocationServices.getFusedLocationProviderClient(this.context).getLastLocation()
                .addOnSuccessListener(this::onLocationChanged);
        boolean result = false;
        // getProviders(true) lists only enabled providers. The minTime and minDistance set through
        // the setters apply from the next call to this method. The method returns false when
        // neither GPS nor network is enabled.
        for (String provider : locationManager.getProviders(true)) {
            if (LocationManager.GPS_PROVIDER.equals(provider) || LocationManager.NETWORK_PROVIDER.equals(provider)) {
                locationManager.requestLocationUpdates(provider, minTime, minDistance, this);
                result = true;
            }
        }
        myLocationEnabled = result;
        return result;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Enabling or disabling any provider reruns the whole subscription, so the registered set
     * follows which providers are enabled.
     */
    @Override
    public void onProviderEnabled(final String provider) {
        enableBestAvailableProvider();
    }

    @Override
    public void onProviderDisabled(final String provider) {
        enableBestAvailableProvider();
    }

    @Override
    public void onResume() {
        super.onResume();
        enableMyLocation(false);
    }

    @Override
    public void onPause() {
        super.onResume();
        disableMyLocation();
    }
}
