package me.veldabex.boatpilot.core.function;

/**
 * Supplies a primitive double, without boxing.
 */
@FunctionalInterface
public interface DoubleSupplier {
    /**
     * will return source value
     */
    double get();
}
