package me.veldabex.boatpilot.core.function;

/**
 * Supplies a primitive long, without boxing.
 */
@FunctionalInterface
public interface LongSupplier {
    /**
     * will return provided value
     */
    long get();
}
