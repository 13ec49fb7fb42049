/*
 * MutableLiveData that records every value posted, so that values which LiveData's postValue would
 * collapse are still delivered one by one and in order.
 */
package me.veldabex.boatpilot.core.helpers;

import androidx.lifecycle.MutableLiveData;

import java.util.LinkedList;

public class BufferedLiveData<T> extends MutableLiveData<T> {

    private final LinkedList<T> queue;

    public BufferedLiveData() {
        queue = new LinkedList<>();
    }

    @Override
    public synchronized void postValue(T value) {
        // The queue keeps each posted value even when several posts arrive before the main thread
        // runs.
        queue.offer(value);
        super.postValue(value);
    }

    @Override
    public synchronized void setValue(T value) {
        // LiveData's posted task calls this override with only the latest value. Example: posts A
        // then B give [A, B]; setValue(B) removes B and appends it again, so observers see A and
        // then B.
        queue.remove(value);
        queue.offer(value);

        while (!queue.isEmpty()) {
            // Every buffered value, old ones included, goes to observers before setValue returns.
            super.setValue(queue.poll());
        }
    }
}
