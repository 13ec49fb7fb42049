/*
 * Shows a submitted value at once and then, unless another submit or reset comes first, delivers a
 * fallback value after the timeout. Each submit cancels the pending fallback and arms a new one.
 */
package me.veldabex.boatpilot.hud2;

import android.os.Handler;
import android.os.Looper;

public class TimeoutValue<T> {

    /**
     * Bound to the main looper, so the timeout callback always runs on the main thread; the
     * immediate callback runs on the caller's thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private T timeoutValue;
    private Callback<T> timeoutResponse;
    private T lastValue;

    public void reset(){
        // Removes every pending post, which cancels any fallback not yet delivered.
        handler.removeCallbacksAndMessages(null);
    }

    public void submitLast(T value, long timeout, Callback<T> timeoutResponse) {
        // Re-delivers the stored last value, with the argument used as the new fallback.
        submit(lastValue, value, timeout, timeoutResponse);
    }

    public void submit(T lastValue, T timeoutValue, long timeout, Callback<T> timeoutResponse) {
        reset();
        this.lastValue = lastValue;
        try {
            // Exceptions from the callback are swallowed, so the timer is still armed afterward.
            timeoutResponse.onValue(lastValue, false);
        } catch (Exception ignored) {
        }
        this.timeoutValue = timeoutValue;
        this.timeoutResponse = timeoutResponse;
        // A zero or negative timeout is raised to 1 ms.
        handler.postDelayed(this::postTimeoutValue, Math.max(1, timeout));
    }

    private void postTimeoutValue() {
        try {
            timeoutResponse.onValue(timeoutValue, true);
        } catch (Exception ignored) {
        }
        // Cleared after firing, so a fallback is delivered once per submit.
        timeoutResponse = null;
        timeoutValue = null;
    }

    public interface Callback<H> {
        public void onValue(H value, boolean timeout);
    }
}
