/*
 * Carries one landmark as an immutable payload through its public final field.
 */
package me.veldabex.boatpilot.map.layers.vtm;

import me.veldabex.boatpilot.core.domain.entity.Landmark;

public class Invalidate {
    public final Landmark landmark;
    public Invalidate(Landmark landmark) {
        this.landmark = landmark;
    }
}
