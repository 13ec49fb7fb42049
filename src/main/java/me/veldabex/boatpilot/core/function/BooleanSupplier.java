package me.veldabex.boatpilot.core.function;

/**
 * Supplies a primitive boolean, without boxing.
 */
@FunctionalInterface
public interface BooleanSupplier {
    /**
     * will return source value
     */
    boolean get();
}
