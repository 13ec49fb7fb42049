/*
 * Pairs a record timestamp with a location; loc is null for records that are not location fixes.
 */
package me.veldabex.boatpilot.map.layers.vtm.layers.tracker;

import androidx.annotation.Nullable;

import lombok.ToString;

import org.oscim.core.GeoPoint;

@ToString
class TrackLocationItem {

    public final long ts;
    @Nullable
    public final GeoPoint loc;

    public TrackLocationItem(long ts, @Nullable GeoPoint loc) {
        this.ts = ts;
        this.loc = loc;
    }
}
