/*
 * Package-private AisProvider whose vessels method returns null rather than a stream.
 */
package me.veldabex.boatpilot.providers.ais;

import io.reactivex.Flowable;

import java.util.List;

final class BoatgodAisProvider implements AisProvider {
    @Override
    public Flowable<List<Vessel>> vessels() {
        return null;
    }
}
