package me.veldabex.boatpilot.core.helpers;

/**
 * Back-press hook for screens.
 */
public interface OnBackListener {

    /**
     * @return true if in-activity blocked close for any reasons
     */
    boolean onBackPressed();
}
