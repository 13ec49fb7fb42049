/*
 * Connectivity check through the ConnectivityManager's active network.
 */
package me.veldabex.boatpilot.core.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {

    public static boolean hasActiveConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // False when no network is active; an active network counts only once it reports
        // connected, not while it is still connecting.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
