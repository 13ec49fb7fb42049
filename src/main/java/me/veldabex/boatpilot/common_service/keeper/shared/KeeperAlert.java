/*
 * Gson-mapped record of one alert, keyed by pgn and device ip, with a flag telling whether the
 * alert is raised.
 */
package me.veldabex.boatpilot.common_service.keeper.shared;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.ToString;

@ToString
@AllArgsConstructor
public class KeeperAlert {
    @SerializedName("pgn")
    public int pgn;
    @SerializedName("ip")
    public String ip;
    @SerializedName("alert")
    public boolean isAlert;
}
