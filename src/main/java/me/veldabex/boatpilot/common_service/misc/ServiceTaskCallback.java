/*
 * Receives one completion notice telling whether the task succeeded.
 */
package me.veldabex.boatpilot.common_service.misc;

public interface ServiceTaskCallback {
    void onCompleted(boolean success);
}
