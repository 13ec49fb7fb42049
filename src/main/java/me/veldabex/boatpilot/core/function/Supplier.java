package me.veldabex.boatpilot.core.function;

/**
 * Supplies a value of type T on each call.
 */
@FunctionalInterface
public interface Supplier<T> {
    /**
     * will return provided value
     */
    T get();
}
