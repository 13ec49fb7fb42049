/*
 * Value holding an SSID, host and port, with equality over all three fields and a readable
 * toString.
 */
package me.veldabex.boatpilot.common_service.misc;

import java.util.Objects;

public class BoatgodInfo {
    public static final int DEFAULT_PORT = 1456;

    public final String ssid, host;
    public final int port;

    @Override
    public String toString() {
        return "BoatgodInfo(ssid=" + ssid + ", host=" + host + ", port=" + port + ")";
    }

    public BoatgodInfo(String ssid, String host, int port) {
        this.ssid = ssid;
        this.host = host;
        this.port = port;
    }

    @Override
    public boolean equals(Object obj) {
        BoatgodInfo other = (BoatgodInfo) obj;
        // Objects.equals treats two nulls as equal, so two instances with host null, the same ssid
        // and port 1456 are equal.
        return obj != null && (this == other || ((other.port == port) && Objects.equals(other.host, host) && Objects.equals(other.ssid, ssid)));
    }
}
