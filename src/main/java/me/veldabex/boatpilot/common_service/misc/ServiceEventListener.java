/*
 * Callback interface for receiving service events, one event per call.
 */
package me.veldabex.boatpilot.common_service.misc;

import me.veldabex.boatpilot.common_service.misc.shared.ServiceEvent;

public interface ServiceEventListener {
    void onServiceEvent(ServiceEvent event);
}
