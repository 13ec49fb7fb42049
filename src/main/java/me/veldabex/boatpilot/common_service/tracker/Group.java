/*
 * Collects timestamped values per stream id. On flush, a caller-supplied grouping function reduces
 * each stream's list to one timestamped result, which is passed with the stream id to an output
 * function. Everything is then emptied.
 */
package me.veldabex.boatpilot.common_service.tracker;

import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Group<T> {
    private final HashMap<Integer, ArrayList<Pair<Long, T>>> values;

    public Group() {
        values = new HashMap<>();
    }

    /**
     * Values keep their arrival order within a stream, and each is stamped with the current time.
     */
    public synchronized void submit(int streamId, T value) {
        ArrayList<Pair<Long, T>> list = values.get(streamId);
        if (list == null) {
            list = new ArrayList<>();
            values.put(streamId, list);
        }
        list.add(new Pair<>(System.currentTimeMillis(), value));
    }

    /**
     * Both callbacks run while the lock is held, so concurrent submit calls wait until the flush
     * and clear finish.
     */
    public synchronized void flush(GroupFunction<T> groupFunction, OutputFunction<T> outputFunction) {
        for (Map.Entry<Integer, ArrayList<Pair<Long, T>>> entry: values.entrySet()) {
            int streamId = entry.getKey();
            outputFunction.resultOf(streamId, groupFunction.resultOf(entry.getValue()));
        }
        values.clear();
    }

    public interface GroupFunction<N> {
        Pair<Long, N> resultOf(List<Pair<Long, N>> values);
    }

    public interface OutputFunction<N> {
        void resultOf(int streamId, Pair<Long, N> value);
    }
}
