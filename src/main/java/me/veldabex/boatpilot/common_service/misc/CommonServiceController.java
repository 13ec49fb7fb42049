/*
 * Contract for the service's event channel. Three overloads post a ServiceEvent type on its own,
 * with a Bundle, or with one named string value, and listeners can be added and removed.
 */
package me.veldabex.boatpilot.common_service.misc;

import android.os.Bundle;

import me.veldabex.boatpilot.common_service.misc.shared.ServiceEvent;

public interface CommonServiceController {
    // Manage general service events
    void serviceEvent(ServiceEvent.Type event);
    void serviceEvent(ServiceEvent.Type event, Bundle extra);
    void serviceEvent(ServiceEvent.Type event, String dataName, String data);

    // Service event callbacks from UI
    void addServiceEventListener(ServiceEventListener listener);
    void removeServiceEventListener(ServiceEventListener listener);
}
