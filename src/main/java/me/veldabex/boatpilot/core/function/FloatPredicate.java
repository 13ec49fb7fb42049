/*
 * Boolean test on a primitive float, which avoids boxing.
 */
package me.veldabex.boatpilot.core.function;

@FunctionalInterface
public interface FloatPredicate {
    /**
     * test the predicate
     */
    boolean test(float item);
}
