/*
 * Lombok data holder wrapping a list of string pairs, fixed at construction.
 */
package me.veldabex.boatpilot.map.events;

import android.util.Pair;

import java.util.List;

import lombok.Data;

@Data
public class LandmarkRejectedEvent {

    private final List<Pair<String, String>> data;
}
