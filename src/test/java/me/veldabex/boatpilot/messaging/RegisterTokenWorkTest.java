/*
 * Runs RegisterTokenWork directly, outside WorkManager. When fetching the Firebase token fails,
 * the work must ask to be retried instead of succeeding or failing; its future is polled while the
 * main looper is idled.
 */
package me.veldabex.boatpilot.messaging;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.Collections;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RegisterTokenWorkTest {

    @Test
    public void failedTokenFetchMakesTheWorkRetry() throws Exception {
        // Hand-built parameters: empty input data, no tags, run attempt 0, Runnable::run as the
        // background executor so work handed to it runs on the calling thread, and the last four
        // collaborators left null.
        WorkerParameters parameters = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null);
        ListenableFuture<ListenableWorker.Result> result =
                new RegisterTokenWork(RuntimeEnvironment.getApplication(), parameters).startWork();

        // No Firebase app is set up on this host, so the token fetch fails.
        for (int i = 0; i < 500 && !result.isDone(); i++) {
            // Each round sleeps 10 ms and then idles the main looper so the failed fetch can
            // deliver its callback; after 500 rounds, about five seconds, the loop gives up, and
            // it stops early once the future completes.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // result.get() would block if the future never completed, so the polling above has to
        // finish it first.
        assertEquals(ListenableWorker.Result.retry(), result.get());
    }
}
