/*
 * Two-argument boolean test with the same shape as java.util.function.BiPredicate.
 */
package me.veldabex.boatpilot.core.function;

@FunctionalInterface
public interface BiPredicate<T, U> {
    /**
     * test the predicate
     */
    boolean test(T item1, U item2);
}
