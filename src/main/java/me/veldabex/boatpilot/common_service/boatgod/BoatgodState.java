/*
 * Lists the four connection states of the link, each carrying the Android string resource id used
 * to show it.
 */
package me.veldabex.boatpilot.common_service.boatgod;

import me.veldabex.boatpilot.R;

public enum BoatgodState {
    DISCONNECTED(R.string.boatgod_state_disconnected),
    CONNECTING(R.string.boatgod_state_connecting),
    CONNECTED(R.string.boatgod_state_connected),
    FAILED(R.string.boatgod_state_failed);

    public final int textResId;

    BoatgodState(int stringResourceId) {
        this.textResId = stringResourceId;
    }
}
