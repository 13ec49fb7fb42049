/*
 * Boolean test on a primitive int, which avoids boxing.
 */
package me.veldabex.boatpilot.core.function;

@FunctionalInterface
public interface IntPredicate {
    /**
     * test the predicate
     */
    boolean test(int item);
}
