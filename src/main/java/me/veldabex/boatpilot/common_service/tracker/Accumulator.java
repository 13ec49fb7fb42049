/*
 * Collects distinct values per stream id, remembering only the time each value was last submitted.
 * On flush it hands every stream, timestamp and value to a callback, then empties itself.
 */
package me.veldabex.boatpilot.common_service.tracker;

import java.util.HashMap;
import java.util.Map;

public class Accumulator<T> {
  private final HashMap<Integer, HashMap<T, Long>> map = new HashMap<>();

  public void submit(int streamId, T data) {
    HashMap<T, Long> streamAccumulator = map.get(streamId);
    if (streamAccumulator == null) {
      streamAccumulator = new HashMap<>();
      map.put(streamId, streamAccumulator);
    }
    // A repeated value replaces its timestamp: submitting "a" at 100 and again at 250 on stream 1
    // yields a single callback (1, 250, "a").
    streamAccumulator.put(data, System.currentTimeMillis());
  }

  public final void flush(Function<T> fn) {
    for (Map.Entry<Integer, HashMap<T, Long>> entry: map.entrySet()) {
      int streamId = entry.getKey();
      HashMap<T, Long> streamAccumulator = entry.getValue();
      for (Map.Entry<T, Long> ee: streamAccumulator.entrySet()) {
        fn.nextValue(streamId, ee.getValue(), ee.getKey());
      }
    }
    // Cleared after every stream is visited, so each flush reports only submissions made since the
    // previous one. No method here is synchronized.
    map.clear();
  }

  interface Function<N> {
    void nextValue(int streamId, long timestamp, N data);
  }
}
