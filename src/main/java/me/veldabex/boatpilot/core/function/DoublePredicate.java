/*
 * Boolean test on a primitive double, which avoids boxing.
 */
package me.veldabex.boatpilot.core.function;

@FunctionalInterface
public interface DoublePredicate {
    /**
     * test the predicate
     */
    boolean test(double source);
}
