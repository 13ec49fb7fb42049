package me.veldabex.boatpilot.core.function;

/**
 * Supplies a primitive float, without boxing.
 */
@FunctionalInterface
public interface FloatSupplier {
    /**
     * will return provided value
     */
    float get();
}
