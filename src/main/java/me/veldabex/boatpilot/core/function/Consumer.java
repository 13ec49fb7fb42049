/*
 * Single-argument callback that takes a value and returns nothing.
 */
package me.veldabex.boatpilot.core.function;

@FunctionalInterface
public interface Consumer<T> {
    /**
     * consume the value
     */
    void accept(T source);
}
