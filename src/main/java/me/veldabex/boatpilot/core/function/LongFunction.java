package me.veldabex.boatpilot.core.function;

/**
 * Despite the name, apply takes an int argument.
 */
@FunctionalInterface
public interface LongFunction<R> {
    /**
     * convert value to result
     */
    R apply(int source);
}
