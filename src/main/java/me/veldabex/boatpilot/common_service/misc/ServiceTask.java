/*
 * Startable, interruptible unit of work that reports completion through a callback.
 */
package me.veldabex.boatpilot.common_service.misc;

public interface ServiceTask {
    void setCallback(ServiceTaskCallback callback);
    void start();
    void interrupt();
}
