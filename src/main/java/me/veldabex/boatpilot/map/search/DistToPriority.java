/*
 * Pairs a landmark id with its distance from a point, so the pairs can be sorted by distance.
 */
package me.veldabex.boatpilot.map.search;

public class DistToPriority {

    public String id;
    public double distance;

    public DistToPriority(String id, double distance) {
        this.id = id;
        this.distance = distance;
    }
}
