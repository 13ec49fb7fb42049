/*
 * Robolectric shadow that replaces the static getFusedLocationProviderClient with a dynamic proxy
 * backed by the GPS provider of the platform LocationManager. The proxy answers three methods and
 * throws for any other, and each of the three returns a Task that has already completed. A
 * per-client map ties each LocationCallback to the LocationListener made for it, so removal finds
 * the listener that was registered.
 */
package me.veldabex.boatpilot;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Google Play services' fused location provider can't run on this host: its client here hands
 * Android's GPS fixes (which Robolectric's LocationManager can simulate) to the app's callback.
 */
@Implements(LocationServices.class)
public class ShadowLocationServices {

    @Implementation
    protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Each call builds a new client with its own map, so updates must be removed through the
        // same client that requested them.
        Map<Object, LocationListener> listeners = new HashMap<>();
        return (FusedLocationProviderClient) Proxy.newProxyInstance(FusedLocationProviderClient.class.getClassLoader(),
                new Class<?>[]{FusedLocationProviderClient.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "requestLocationUpdates":
                            LocationRequest request = (LocationRequest) args[0];
                            LocationCallback callback = (LocationCallback) args[1];
                            // computeIfAbsent gives a callback that registers twice the same
                            // listener both times. Each fix is wrapped in a one-element
                            // LocationResult.
                            LocationListener listener = listeners.computeIfAbsent(callback,
                                    c -> location -> callback.onLocationResult(LocationResult.create(List.of(location))));
                            // Only the request's interval and minimum distance carry over; its
                            // other settings are not passed on. Fixes arrive on the looper given
                            // as the third argument.
                            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getIntervalMillis(),
                                    request.getMinUpdateDistanceMeters(), listener, (Looper) args[2]);
                            return Tasks.forResult(null);
                        case "removeLocationUpdates":
                            manager.removeUpdates(listeners.remove(args[0]));
                            return Tasks.forResult(null);
                        case "getLastLocation":
                            // Completes with null when the manager has no GPS fix.
                            return Tasks.forResult(manager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
                        default:
                            throw new UnsupportedOperationException(method.getName());
                    }
                });
    }
}
