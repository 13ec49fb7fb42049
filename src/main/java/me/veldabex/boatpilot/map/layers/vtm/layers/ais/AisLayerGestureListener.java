/*
 * Callback that AisLayer invokes with the vessel whose marker was tapped.
 */
package me.veldabex.boatpilot.map.layers.vtm.layers.ais;

import me.veldabex.boatpilot.providers.ais.Vessel;

public interface AisLayerGestureListener {

    void onVesselClick(Vessel vessel);

}
