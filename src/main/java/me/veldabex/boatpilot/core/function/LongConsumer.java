/*
 * Callback taking a primitive long and returning nothing, without boxing.
 */
package me.veldabex.boatpilot.core.function;

@FunctionalInterface
public interface LongConsumer {
    /**
     * consume the value
     */
    void accept(long source);
}
