package me.veldabex.boatpilot.core.function;

/**
 * Maps one value of type T to a result of type R.
 */
@FunctionalInterface
public interface Function<T, R> {
    /**
     * convert value to result
     */
    R apply(T source);
}
