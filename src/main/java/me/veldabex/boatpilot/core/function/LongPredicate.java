/*
 * Boolean test on a primitive long, which avoids boxing.
 */
package me.veldabex.boatpilot.core.function;

@FunctionalInterface
public interface LongPredicate {
    /**
     * test the predicate
     */
    boolean test(long item);
}
