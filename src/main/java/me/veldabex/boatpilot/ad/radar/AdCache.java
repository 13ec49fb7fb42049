/*
 * Throttles landmark popups. queue drops any landmark whose id was queued in the last five
 * minutes, adds the rest to a FIFO and starts a background worker if none is running. The worker
 * hands one landmark at a time to the public handler on the UI thread and exits once the queue is
 * empty, so the next queue call starts a new one.
 */
package me.veldabex.boatpilot.ad.radar;

import android.os.AsyncTask;

import com.annimon.stream.function.Function;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import me.veldabex.boatpilot.core.domain.entity.Landmark;

import org.cache2k.Cache;
import org.cache2k.Cache2kBuilder;

public class AdCache {
    private Queue<Landmark> toDisplay = new ConcurrentLinkedQueue<>();

    /**
     * Synchronized so the duplicate check and the worker restart see a consistent worker field; a
     * worker that is still RUNNING drains the newly added landmark itself.
     */
    public synchronized void queue(final Landmark landmark) {
        if (expires.get(landmark.getId()) != null) {
            return;
        }
        expires.put(landmark.getId(), landmark);
        toDisplay.add(landmark);
        if (worker == null || !worker.getStatus().equals(AsyncTask.Status.RUNNING)) {
            worker = new Worker();
            worker.execute();
        }
    }

    /**
     * Does nothing by default; callers replace this public field to receive each landmark.
     */
    public Function<Landmark, Void> handler = new Function<Landmark, Void>() {
        @Override
        public Void apply(final Landmark landmark) {
             return null;
        }
    };
    
    /**
     * Entries expire five minutes after being written, which is the window in which a repeated id
     * is ignored.
     */
    private Cache<String, Landmark> expires = new Cache2kBuilder<String, Landmark>() {}
        .expireAfterWrite(5, TimeUnit.MINUTES)
        .build();         

    private AsyncTask<Void, Landmark, Void> worker;

    private class Worker extends AsyncTask<Void, Landmark, Void> {
        @Override
        protected void onProgressUpdate(Landmark... l) {
            if (handler != null) {
                handler.apply(l[0]);
            }
        }

        @Override
        protected Void doInBackground(Void... v) {
            // Each cycle takes about 10 s, 2 s before showing and 8 s after, so three queued
            // landmarks take about 30 s to go through.
            while (!toDisplay.isEmpty()) {
                try {
                    Thread.sleep(2000);
                    Landmark l = toDisplay.poll();
                    // Passed through publishProgress, so handler runs on the UI thread.
                    publishProgress(l);
                    Thread.sleep(8000);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
            }
            return null;
        }
    }

}
