/*
 * Describes one sensor by PGN, IP, source address, name and active flag, with Gson mapping each
 * field to a fixed JSON key. createAnchorDrift builds a fixed entry that is not tied to a network
 * source.
 */
package me.veldabex.boatpilot.common_service.boatgod;

import com.google.gson.annotations.SerializedName;

public class SensorInfo {
    @SerializedName("pgn")
    public int pgn;

    @SerializedName("ip")
    public String ip;

    @SerializedName("src")
    public int src;

    @SerializedName("name")
    public String name;

    @SerializedName("is_active")
    public boolean isActive;

    @Override
    public String toString() {
        return "SensorInfo(pgn=" + pgn + ", ip=" + ip + ", src=" + src + ", isActive=" + isActive + ", name=" + name + ")";
    }

    public SensorInfo(int pgn, String ip, int src, String name, boolean isActive) {
        this.pgn = pgn;
        this.ip = ip;
        this.src = src;
        this.name = name;
        this.isActive = isActive;
    }

    public static final SensorInfo createAnchorDrift() {
        return new SensorInfo(1001,
                "0.0.0.0", 0, "Anchor drift", true);
    }
}
