/*
 * Tracks network connectivity for the service. The constructor registers a callback for every
 * network. Each time any network becomes available or is lost, evaluateState re-reads the system's
 * active network, refreshes the three public flags and posts a CONNECTIVITY service event that
 * carries them. stop unregisters the same callback object.
 */
package me.veldabex.boatpilot.common_service.misc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Bundle;

import me.veldabex.boatpilot.common_service.Data;
import me.veldabex.boatpilot.common_service.misc.shared.ServiceEvent;

public class ConnectivityObserver {
    private final Data data;
    private final ConnectivityManager manager;

    public boolean connected = false;

    public boolean anyInternetExists = false;

    public boolean isMobileConnection = false;

    // Start the network callbacks
    public ConnectivityObserver(Data data) {
        this.data = data;

        manager = (ConnectivityManager) data.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // all networks
            NetworkRequest request = new NetworkRequest.Builder().build();
            // networkCallback is a field initializer, which Java runs before this constructor
            // body, so it is non-null here; if registration throws, no events are ever sent.
            manager.registerNetworkCallback(request, networkCallback);
        } catch (Exception ignore) {}
    }

    // Clear the network callbacks
    public void stop() {
        try {
            // Failures such as a callback that was never registered are swallowed.
            manager.unregisterNetworkCallback(networkCallback);
        } catch (Exception ignore) {}
    }

    // Re-evaluate the connectivity state whenever a network appears or disappears
    private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback(){
        @Override
        public void onAvailable(Network network) {
            evaluateState();
        }

        @Override
        public void onLost(Network network) {
            evaluateState();
        }
    };

    // Check the active network and send out an event with its state
    private void evaluateState() {
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        // With no active network all three flags are false; anyInternetExists also needs
        // connected, so it is never true when connected is false.
        connected = (activeNetwork != null) && (activeNetwork.getState() == NetworkInfo.State.CONNECTED);
        anyInternetExists = (activeNetwork != null) && activeNetwork.isAvailable() && connected;
        // isMobileConnection does not need connected: an available mobile network still in
        // CONNECTING state gives connected false, anyInternetExists false and isMobileConnection
        // true.
        isMobileConnection = (activeNetwork != null) && activeNetwork.isAvailable() && (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE);
        // A listener reads the flags from the event's Bundle using these three key strings.
        Bundle extra = new Bundle();
        extra.putBoolean("connected", connected);
        extra.putBoolean("any_internet_exists", anyInternetExists);
        extra.putBoolean("is_mobile_connection", isMobileConnection);
        data.serviceController.serviceEvent(ServiceEvent.Type.CONNECTIVITY, extra);
    }
}
