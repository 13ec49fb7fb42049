/*
 * Feeds fused location fixes into the app's data pipeline. checkLocationUpdates requests
 * high-accuracy updates that arrive on a private HandlerThread. Every fix, the last known location
 * and any replay from sendLastLocation go through onLocationReceived. That method encodes
 * position, and bearing and speed when present, as little-endian byte packets and passes each
 * packet to data.sensorQueueMultiplexer and data.combinedDataListener. A broadcast receiver for
 * location mode changes keeps isGnssStarted in step with the system setting.
 */
package me.veldabex.boatpilot.common_service.misc;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.HandlerThread;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import me.veldabex.boatpilot.common_service.Data;
import me.veldabex.boatpilot.core.helpers.Syslog;

public class FusedLocation {
    private final String TAG = "fused";

    /**
     * Updates are asked for every 500 ms, taken as often as every 200 ms, and only after a move of
     * at least 2 m, so a device that is not moving may get no callbacks.
     */
    private static final long LOCATION_UPDATE_INTERVAL = 500L;
    private static final long LOCATION_UPDATE_FASTEST_INTERVAL = 200L;
    private static final float LOCATION_SMALLEST_DISPLACEMENT_M = 2.0f;

    private final Context context;
    private final Data data;
    private final HandlerThread handlerThread;
    private final LocationRequest locationRequest;
    private FusedLocationProviderClient client;
    /**
     * Becomes true only when a request task succeeds. It becomes false after a failed request, a
     * SecurityException or a successful removal. It is written from task completion listeners as
     * well as the calling thread, and it decides whether checkLocationUpdates and
     * removeLocationUpdates act at all.
     */
    private AtomicBoolean locationUpdatesEnabled = new AtomicBoolean(false);
    public boolean isGnssStarted = false;

    public FusedLocation(Context context, Data data) {
        this.context = context;
        this.data = data;

        // Thread whose looper receives the location updates
        handlerThread = new HandlerThread(this.getClass().getName());
        // The thread must be alive before checkLocationUpdates uses getLooper, which returns null
        // for a thread that is not started.
        handlerThread.start();

        client = LocationServices.getFusedLocationProviderClient(this.context);

        // Create the location request
        locationRequest = new LocationRequest();
        locationRequest.setInterval(LOCATION_UPDATE_INTERVAL);
        locationRequest.setFastestInterval(LOCATION_UPDATE_FASTEST_INTERVAL);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setSmallestDisplacement(LOCATION_SMALLEST_DISPLACEMENT_M);
    }

    /**
     * Newest fix from locationCallback, replayed by sendLastLocation; it stays null until the
     * first update, because the getLastLocation result does not set it.
     */
    private Location lastLocation = null;

    /**
     * Requests updates only when they are not already marked enabled, so repeated calls while
     * active do nothing beyond logging; the steps are collected in sb and logged at the end
     * through Syslog.i.
     */
    public boolean checkLocationUpdates() {
        StringBuilder sb = new StringBuilder();
        sb.append("checkLocationUpdates()\n");
        boolean finePermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // Before Android Q the background location permission does not exist, so it counts as
        // granted; on such a device with fine location denied, the removal branch below is
        // skipped.
        boolean backgroundPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED) : true;
        sb.append("finePermission = "+finePermission+", backgroundPermission = "+backgroundPermission+"\n");
        // Updates are removed only when both permissions are denied. Removal clears the flag
        // asynchronously, so in the same call the flag is usually still true and no new request
        // follows.
        if (!finePermission && !backgroundPermission) {
            removeLocationUpdates();
            sb.append(">> removeLocationUpdates();\n");
        }

        sb.append("BEFORE locationUpdatesEnabled.get() = "+locationUpdatesEnabled.get()+"\n");
        if (!locationUpdatesEnabled.get()) {
            try {
                // Passing handlerThread's looper makes locationCallback run on that thread instead
                // of the caller's.
                client.requestLocationUpdates(
                        locationRequest,
                        locationCallback,
                        handlerThread.getLooper()
                ).addOnCompleteListener((Task<Void> task) ->
                {
                    // The flag is set only here, after the task completes, so the value this
                    // method returns right after the first request can still be false. A failed
                    // task leaves it false, so the next call tries again.
                    locationUpdatesEnabled.set(task.isSuccessful());
                    Log.d(TAG, "requestLocationUpdates isSuccess = " + task.isSuccessful());
                    sb.append("requestLocationUpdates isSuccess = " + task.isSuccessful() + "\n");
                    if (!task.isSuccessful()) {
                        Log.e(TAG, "requestLocationUpdates exception", task.getException());
                        Syslog.e("requestLocationUpdates exception", task.getException());
                    }
                });
                // Sends the cached last known fix at once; a null result is dropped by the check
                // in onLocationReceived.
                client.getLastLocation().addOnSuccessListener((Location location) -> FusedLocation.this.onLocationReceived(location));
            } catch (SecurityException e) {
                Log.e(TAG, "checkLocationUpdates()", e);
                Syslog.e("checkLocationUpdates()", e);
                locationUpdatesEnabled.set(false);
            }
        }
        sb.append("AFTER locationUpdatesEnabled.get() = "+locationUpdatesEnabled.get()+"\n");
        Syslog.i(sb.toString());
        return locationUpdatesEnabled.get();
    }

    /**
     * No-op when updates are not marked enabled. The flag is cleared only once removal succeeds,
     * so after a failed removal it stays true and a later call can try again.
     */
    public void removeLocationUpdates() {
        if (!locationUpdatesEnabled.get()) {
            return;
        }
        client.removeLocationUpdates(locationCallback)
                .addOnCompleteListener((Task<Void> task) ->
                {
                    if (task.isSuccessful()) {
                        locationUpdatesEnabled.set(false);
                    }
                });
    }

    /**
     * Replays lastLocation through the same encoding path; before any update arrives this only
     * logs the null fix.
     */
    public void sendLastLocation() {
        onLocationReceived(lastLocation);
    }

    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult result) {
            // Stored before forwarding, so sendLastLocation replays this same fix.
            lastLocation = result.getLastLocation();
            onLocationReceived(result.getLastLocation());
        }
    };

    /**
     * Drops null fixes and fixes with no accuracy or zero accuracy. Otherwise it always sends a
     * position packet, and bearing and speed packets only when the fix has them. Each packet goes
     * to the multiplexer first and then to combinedDataListener, with source -1 and the same id.
     */
    private void onLocationReceived(Location location) {
        if (location == null || !location.hasAccuracy() || location.getAccuracy() == 0) {
            Syslog.i("Wrong location: "+location);
            return;
        }
        // Degrees are scaled to units of 1e-7 degree: 59.3293235 becomes 593293235, and ±180
        // degrees gives ±1800000000, which fits in an int.
        final int latitude = (int) Math.round(location.getLatitude() / 1e-7);
        final int longitude = (int) Math.round(location.getLongitude() / 1e-7);
        // 8 bytes: the latitude int followed by the longitude int, both little-endian.
        ByteBuffer latLonCoords = ByteBuffer.allocate(8);
        latLonCoords.order(ByteOrder.LITTLE_ENDIAN);
        latLonCoords.putInt(latitude);
        latLonCoords.putInt(longitude);
        data.sensorQueueMultiplexer.addPacket(-1, -129025, latLonCoords.array());
        data.combinedDataListener(-1, -129025, latLonCoords.array());

        if (location.hasBearing()) {
            // Degrees are turned into radians in units of 0.0001: 90 degrees is 1.5708 rad, giving
            // 15708. 270 degrees gives 47124, which the short cast wraps to negative, but putShort
            // writes the same two bytes an unsigned 16-bit value would have.
            final short bearing = (short) Math.round(Math.toRadians(location.getBearing()) / 0.0001);
            // 3 bytes: a leading zero byte, then the 16-bit value in little-endian order; the
            // speed packet below uses the same layout.
            ByteBuffer bearingBuffer = ByteBuffer.allocate(3);
            bearingBuffer.order(ByteOrder.LITTLE_ENDIAN);
            bearingBuffer.put((byte) 0x00);
            bearingBuffer.putShort(bearing);
            data.sensorQueueMultiplexer.addPacket(-1, -127250, bearingBuffer.array());
            data.combinedDataListener(-1, -127250, bearingBuffer.array());
        }
        if (location.hasSpeed()) {
            // Location speed is in metres per second, scaled to units of 0.01: 5.0 m/s becomes
            // 500.
            final short speed = (short) Math.round(location.getSpeed() / 0.01F);
            ByteBuffer speedBuffer = ByteBuffer.allocate(3);
            speedBuffer.order(ByteOrder.LITTLE_ENDIAN);
            speedBuffer.put((byte) 0x00);
            speedBuffer.putShort(speed);
            data.sensorQueueMultiplexer.addPacket(-1, -129026, speedBuffer.array());
            data.combinedDataListener(-1, -129026, speedBuffer.array());
        }
    }

    private final BroadcastReceiver locationChangesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action is registered, but it is still checked before the setting is read
            // again.
            if (Objects.equals(intent.getAction(), LocationManager.MODE_CHANGED_ACTION)) {
                checkLocationEnabled();
            }
        }
    };

    /**
     * Reads the current setting right after registering, so isGnssStarted is correct before any
     * broadcast arrives.
     */
    public void setupLocationChangedReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(LocationManager.MODE_CHANGED_ACTION);

        context.registerReceiver(locationChangesReceiver, filter);

        checkLocationEnabled();
    }

    public void unregisterLocationChangedReceiver() {
        // Must follow setupLocationChangedReceiver, since Android's unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        context.unregisterReceiver(locationChangesReceiver);
    }

    private void checkLocationEnabled() {
        StringBuilder sb = new StringBuilder();
        sb.append("checkLocationEnabled()\n");
        try {
            LocationManager lm = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
            sb.append("lm = "+lm+"\n");
            if (lm != null) {
                // isLocationEnabled exists from API 28 (P) on; older versions use whether the GPS
                // provider is enabled instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    updateGnssStarted(lm.isLocationEnabled());
                    Log.d(TAG, "checkLocationEnabled() updateGnssStarted(lm.isLocationEnabled()); = " + lm.isLocationEnabled());
                    sb.append("checkLocationEnabled() updateGnssStarted(lm.isLocationEnabled()); = " + lm.isLocationEnabled()+"\n");
                } else {
                    updateGnssStarted(lm.isProviderEnabled(LocationManager.GPS_PROVIDER));
                    Log.d(TAG, "checkLocationEnabled() updateGnssStarted(lm.isProviderEnabled(LocationManager.GPS_PROVIDER)); = " + lm.isProviderEnabled(LocationManager.GPS_PROVIDER));
                    sb.append("checkLocationEnabled() updateGnssStarted(lm.isProviderEnabled(LocationManager.GPS_PROVIDER)); = " + lm.isProviderEnabled(LocationManager.GPS_PROVIDER)+"\n");
                }
            }
        } catch (Exception e) {
            // On failure the exception is logged and isGnssStarted keeps its previous value.
            Syslog.e("checkLocationEnabled()", e);
        }
        Syslog.i(sb.toString());
    }

    private void updateGnssStarted(boolean value) {
        // Set before the status update is triggered, so anything that reads isGnssStarted during
        // that update sees the new value.
        isGnssStarted = value;
        data.updateLocationSourcesStatus();
    }
}
