/*
 * Bus event carrying one flag; the agreement dialog posts it with false on accept.
 */
package me.veldabex.boatpilot.map;

public class AgreementEvent {

    private boolean isFirstLunch;

    AgreementEvent(boolean isFirstLunch) {
        this.isFirstLunch = isFirstLunch;
    }

    public boolean getBoolean() {
        return isFirstLunch;
    }
}
