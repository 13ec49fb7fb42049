package me.veldabex.boatpilot.core.function;

/**
 * Callback with no input and no result.
 */
@FunctionalInterface
public interface Action {
    /**
     * do the action
     */
    void run();
}
