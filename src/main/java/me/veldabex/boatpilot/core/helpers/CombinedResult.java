/*
 * Collects yes or no answers from a fixed set of named sources and calls the callback once no
 * source is still pending. The query methods then report whether all answers were yes or all were
 * no. A source can be reset so that it has to answer again.
 */
package me.veldabex.boatpilot.core.helpers;

import java.util.HashMap;
import java.util.Map;

public class CombinedResult {

    private final CombinedResultCallback callback;
    /**
     * The keys are fixed by the constructor; later submits or resets for other names leave the map
     * unchanged.
     */
    private final HashMap<String, CombinedFlag> hmSources = new HashMap<>();

    /**
     * Duplicate names collapse into one entry. An empty array leaves the map empty, so the first
     * submit of any name finds it already complete and fires the callback.
     */
    public CombinedResult(String[] asources, CombinedResultCallback callback) {
        this.callback = callback;

        int count = asources.length;
        for (int i = 0; i < count; i++) {
            hmSources.put(asources[i], CombinedFlag.NONE);
        }
    }

    /**
     * Once complete, every further submit fires the callback again. Example with sources a and b:
     * a=true leaves it incomplete, b=false fires the callback, and a later a=false fires it a
     * second time.
     */
    public void submitResult(String source, boolean result) {
        if (hmSources.containsKey(source))
            hmSources.put(source, result ? CombinedFlag.YES : CombinedFlag.NO);

        if (isCompleted()) {
            try {
                // Exceptions from the callback are ignored, so submitResult never throws because
                // of it.
                callback.onFinish(CombinedResult.this);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Only resets the entry back to pending; no callback is fired.
     */
    public void resetResult(String source) {
        if (hmSources.containsKey(source))
            hmSources.put(source, CombinedFlag.NONE);
    }

    public boolean isCompleted() {
        boolean completed = true;

        for (Map.Entry<String, CombinedFlag> entry : hmSources.entrySet()) {
            if (entry.getValue() == CombinedFlag.NONE) {
                completed = false;
                break;
            }
        }

        return completed;
    }

    /**
     * A pending source counts as not positive. With no sources at all this returns true, and so
     * does isAllNegative.
     */
    public boolean isAllPositive() {
        boolean allPositive = true;
        for (Map.Entry<String, CombinedFlag> entry : hmSources.entrySet()) {
            if (entry.getValue() != CombinedFlag.YES) {
                allPositive = false;
                break;
            }
        }

        return allPositive;
    }

    /**
     * True only if every source answered NO; a pending or YES answer makes it false.
     */
    public boolean isAllNegative() {
        boolean allNegative = true;
        for (Map.Entry<String, CombinedFlag> entry : hmSources.entrySet()) {
            if (entry.getValue() != CombinedFlag.NO) {
                allNegative = false;
                break;
            }
        }

        return allNegative;
    }

    public enum CombinedFlag {
        NONE,
        YES,
        NO
    }

    public interface CombinedResultCallback {
        void onFinish(CombinedResult res);
    }
}
