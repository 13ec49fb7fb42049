/*
 * Watches for a boatgod access point while the map screen is visible and the boatgod link is
 * DISCONNECTED or FAILED. It reads the current Wi-Fi connection and accepts it only when the SSID
 * starts with "boatpilot" and its last four characters match the tail of the BSSID. It then takes
 * the DHCP gateway as the host. A new find is stored in the Data singleton as the last found
 * boatgod and announced as a BOATGOD_FOUND service event carrying ssid, host and port.
 */
package me.veldabex.boatpilot.common_service.tasks;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;

import java.util.Locale;

import me.veldabex.boatpilot.common_service.Data;
import me.veldabex.boatpilot.common_service.boatgod.BoatgodState;
import me.veldabex.boatpilot.common_service.misc.BaseServiceTask;
import me.veldabex.boatpilot.common_service.misc.BoatgodInfo;
import me.veldabex.boatpilot.common_service.misc.shared.ServiceEvent;

public class DetectBoatgodTask extends BaseServiceTask {

    public static final long LAUNCH_INTERVAL = 15_000;

    /**
     * Every detected device is reported on this fixed port; nothing on the network is probed to
     * find it.
     */
    private static final int DEFAULT_PORT = 1456;

    @Override
    public void execute() {
        // Any other link state, or a hidden map, skips straight to finish.
        if (Data.getInstance().isMapActivityVisible()) {
            BoatgodState state = Data.getInstance().boatgod.getState();
            if (state == BoatgodState.DISCONNECTED || state == BoatgodState.FAILED) {
                try {
                    WifiManager wim = (WifiManager) Data.getInstance().context.getSystemService(Context.WIFI_SERVICE);
                    if (wim != null) {
                        WifiInfo wi = wim.getConnectionInfo();
                        String ssid = wi.getSSID();
                        if (ssid != null) {
                            // Android returns a UTF-8 SSID wrapped in double quotes, so the quotes
                            // are stripped before the prefix check and the character slicing
                            // below.
                            ssid = ssid.replace("\"", "");
                        }
                        String bssid = wi.getBSSID();
                        if (bssid != null && ssid!= null && ssid.startsWith("boatpilot")) {
                            int le = ssid.length();
                            // Requires the last four SSID characters to match the last two BSSID
                            // octets. For example, SSID "boatpilotA1B2" must pair with a BSSID
                            // ending in "A1:B2". The match ignores case, and the "boatpilot"
                            // prefix guarantees at least four characters to slice.
                            if (bssid.toLowerCase(Locale.ROOT).endsWith((ssid.substring(le - 4, le - 2) + ":" + ssid.substring(le - 2, le)).toLowerCase(Locale.ROOT))) {
                                DhcpInfo di = wim.getDhcpInfo();
                                // A gateway of 0 means DHCP supplied no gateway address, so there
                                // is no host to report.
                                if (di.gateway != 0) {
                                    String host = Formatter.formatIpAddress(di.gateway);
                                    BoatgodInfo bi = new BoatgodInfo(ssid, host, DEFAULT_PORT);
                                    // Only a find that differs from the stored last one raises an
                                    // event, so staying on the same network across runs does not
                                    // repeat it.
                                    if (!bi.equals(Data.getInstance().getLastBoatgodFound())) {
                                        Data.getInstance().setLastBoatgodFound(bi);
                                        Bundle data = new Bundle();
                                        data.putString("ssid", ssid);
                                        data.putString("host", host);
                                        data.putInt("port", DEFAULT_PORT);
                                        Data.getInstance().serviceController.serviceEvent(ServiceEvent.Type.BOATGOD_FOUND, data);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("BoatpilotCommonService", "DetectBoatgodTask.execute()", e);
                }
            }
        }
        // Reached on every path, including skipped checks and caught exceptions, so each run
        // reports success.
        finish(true);
    }

}
