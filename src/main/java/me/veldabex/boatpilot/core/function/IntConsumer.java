/*
 * Callback taking a primitive int and returning nothing, without boxing.
 */
package me.veldabex.boatpilot.core.function;

@FunctionalInterface
public interface IntConsumer {
    /**
     * consume the value
     */
    void accept(int source);
}
