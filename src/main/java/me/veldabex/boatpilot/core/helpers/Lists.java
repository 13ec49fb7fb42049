/*
 * Static helpers over java.util.List: predicate-based searching, in-place removal and replacement
 * through iterators, and slicing into fresh ArrayList copies. Searches scan from front to back and
 * report a miss as NO_INDEX or null. The mutating methods return whether anything changed, and
 * they need a list that supports the iterator operations they use.
 */
package me.veldabex.boatpilot.core.helpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import me.veldabex.boatpilot.core.function.Function;
import me.veldabex.boatpilot.core.function.Predicate;

public final class Lists {

    /**
     * Returned by the index searches when no element matches; a real index is never negative.
     */
    public static final int NO_INDEX = -1;

    private Lists() {
        // Throws instead of staying empty, so even reflective instantiation fails.
        throw new Impossibru();
    }

    public static <T> int indexOf(List<T> items, Predicate<T> cond) {

        int size = items.size();
        for (int i = 0; i < size; i++) {

            if (cond.test(items.get(i)))
                return i;
        }

        return NO_INDEX;
    }

    public static <T> boolean contains(List<T> items, Predicate<T> cond) {

        return indexOf(items, cond) != NO_INDEX;
    }

    /**
     * Scans the whole list rather than walking backwards, overwriting idx on each match, so the
     * last match wins; for example, matches at 1 and 4 give 4.
     */
    public static <T> int lastIndexOf(List<T> items, Predicate<T> cond) {

        int idx = NO_INDEX;

        int size = items.size();
        for (int i = 0; i < size; i++) {

            if (cond.test(items.get(i)))
                idx = i;
        }

        return idx;
    }

    /**
     * Removes through the iterator, so the list must support Iterator.remove; a fixed-size list
     * from from() throws UnsupportedOperationException as soon as a match is found.
     */
    public static <T> boolean removeIf(List<T> items, Predicate<T> cond) {

        boolean hasChanges = false;

        Iterator<T> i = items.iterator();
        while (i.hasNext()) {

            if (cond.test(i.next())) {

                i.remove();
                hasChanges = true;
            }
        }

        return hasChanges;
    }

    /**
     * Replaces every matching element with the resolver's result for it, via ListIterator.set;
     * returns true if at least one element was replaced.
     */
    public static <T> boolean replaceAllByCondition(List<T> items, Predicate<T> cond, Function<T, T> newValueResolver) {

        boolean hasChanges = false;
        ListIterator<T> iterator = items.listIterator();

        while (iterator.hasNext()) {
            T item = iterator.next();
            if(cond.test(item)) {
                iterator.set(newValueResolver.apply(item));
                hasChanges = true;
            }
        }

        return hasChanges;
    }

    /**
     * Works like replaceAllByCondition but stops after the first match, so at most one element
     * changes.
     */
    public static <T> boolean replaceByCondition(List<T> items, Predicate<T> cond, Function<T, T> newValue) {

        boolean hasChanges = false;
        ListIterator<T> iterator = items.listIterator();

        while (iterator.hasNext()) {
            T item = iterator.next();
            if(cond.test(item)) {
                iterator.set(newValue.apply(item));
                hasChanges = true;
                break;
            }
        }

        return hasChanges;
    }

    /**
     * Returns null both when nothing matches and when the matching element is itself null.
     */
    public static <T> T search(List<T> items, Predicate<T> cond) {

        for (T item : items) {

            if (cond.test(item))
                return item;
        }

        return null;
    }

    /**
     * Copies into a new ArrayList, so later changes to either list don't affect the other; a
     * maxCount above the size just returns every item.
     */
    public static <T> List<T> headSlice(List<T> items, int maxCount) {

        if (maxCount < 0)
            throw new IllegalArgumentException("max count mustn't be less than 0");

        int size = Math.min(items.size(), maxCount);
        return new ArrayList<>(items.subList(0, size));
    }

    public static <T> List<T> tailSlice(List<T> items, int maxCount) {

        if (maxCount < 0)
            throw new IllegalArgumentException("max count mustn't be less than 0");

        int endIndex = items.size();
        // Clamped at 0 so that a maxCount larger than the list yields the whole list; for example,
        // size 5 and maxCount 2 give start 3 and the items at 3 and 4.
        int startIndex = Math.max(0, items.size() - maxCount);
        return new ArrayList<>(items.subList(startIndex, endIndex));
    }

    public static <T> List<T> sliceFrom(List<T> items, int fromIndex) {

        if (fromIndex < 0)
            throw new IllegalArgumentException("fromIndex mustn't be less than 0");

        // An index past the end is clamped to the size, which gives an empty slice instead of an
        // exception.
        fromIndex = Math.min(items.size(), fromIndex);
        return new ArrayList<>(items.subList(fromIndex, items.size()));
    }

    /**
     * Throws IndexOutOfBoundsException on an empty list; there is no null fallback.
     */
    public static <T> T head(List<T> items) {

        return items.get(0);
    }

    /**
     * Like head, throws on an empty list, since index -1 is out of range.
     */
    public static <T> T tail(List<T> items) {

        return items.get(items.size() - 1);
    }

    /**
     * Arrays.asList returns a fixed-size view backed by the array, so add and remove fail on it
     * while set works.
     */
    public static <T> List<T> from(T... items) {

        return Arrays.asList(items);
    }
}
