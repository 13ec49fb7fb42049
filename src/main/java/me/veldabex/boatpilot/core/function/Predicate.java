/*
 * Single-argument boolean test on a value of type T.
 */
package me.veldabex.boatpilot.core.function;

@FunctionalInterface
public interface Predicate<T> {
    /**
     * test the predicate
     */
    boolean test(T item);
}
