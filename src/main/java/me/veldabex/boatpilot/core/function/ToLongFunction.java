package me.veldabex.boatpilot.core.function;

/**
 * Reduces a value of type T to a primitive long.
 */
@FunctionalInterface
public interface ToLongFunction<T> {
    /**
     * convert value to long
     */
    long applyAsLong(T obj);
}
