package me.veldabex.boatpilot.core.function;

/**
 * Supplies a primitive int, without boxing.
 */
@FunctionalInterface
public interface IntSupplier {
    /**
     * will return provided value
     */
    int get();
}
