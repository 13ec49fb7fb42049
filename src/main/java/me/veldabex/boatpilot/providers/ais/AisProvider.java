/*
 * Contract for a source that streams the current list of vessels.
 */
package me.veldabex.boatpilot.providers.ais;

import io.reactivex.Flowable;

import java.util.List;

public interface AisProvider {

    Flowable<List<Vessel>> vessels();

}
