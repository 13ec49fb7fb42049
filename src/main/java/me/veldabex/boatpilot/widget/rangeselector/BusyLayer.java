package me.veldabex.boatpilot.widget.rangeselector;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;

import androidx.core.content.ContextCompat;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.R;

/**
 * Busy layer draws as a overlay in range selector
 */
class BusyLayer {
    /**
     * One sweep across the bar takes 2 s, followed by a 0.5 s pause.
     */
    private static final long MOVE_DURATION = 2000;
    private static final long WAIT_DURATION = 500;
    private final RectF mBounds = new RectF();

    private final Runnable repaintCallback;

    /**
     * mutate() gives this layer its own drawable state, so setAlpha does not change other users of
     * the same resource.
     */
    private final Drawable dBusy = ContextCompat.getDrawable(Boatpilot.applicationComponent().context(), R.drawable.busy_overlay).mutate();
    private final int dBusyW;
    private int dBusyL;
    private long lastStart = 0;
    /**
     * Written on the caller's thread and read by the animation thread without synchronization.
     */
    private boolean visible = false;
    private final Thread animationThread;

    public BusyLayer(Runnable repaintCallback) {
        dBusy.setAlpha(192);
        dBusyW = dBusy.getIntrinsicWidth();
        this.repaintCallback = repaintCallback;

        // Start thread for animating the overlay
        animationThread = new Thread(() -> BusyLayer.this.runAnimation());
        animationThread.start();
    }

    /**
     * Ends the animation thread, so it no longer holds the callback and its view.
     */
    void release() {
        animationThread.interrupt();
    }

    /**
     * Setup layer bounds.
     *
     * @param left   left coordinate in pixels
     * @param top    top coordinate in pixels
     * @param right  right coordinate in pixels
     * @param bottom bottom coordinate in pixels
     */
    public void setBounds(int left, int top, int right, int bottom) {
        mBounds.set(left, top, right, bottom);
    }

    /**
     * Change visibility
     * @param visible true to show overlay
     */
    public void setVisible(boolean visible) {
        if (this.visible != visible) {
            this.visible = visible;
            // Restarts the sweep each time the overlay turns visible.
            if (visible) lastStart = System.currentTimeMillis();
        }
    }

    void draw(Canvas canvas) {
        if (visible) {
            dBusy.setBounds(dBusyL, (int) mBounds.top, dBusyL + dBusyW, (int) mBounds.bottom);
            dBusy.draw(canvas);
        }
    }

    private void runAnimation() {
        try {
            while (true) {
                if (visible) {
                    long current = System.currentTimeMillis();
                    long start = lastStart;
                    // Only 0 before the first start; it is then replaced by the current time.
                    if (start == 0) {
                        lastStart = current;
                    } else if (start + MOVE_DURATION > current) {
                        // Linear sweep from fully left of the bar to its right edge, e.g. left 0,
                        // right 100, width 20, halfway gives -20 + 120*0.5 = 40.
                        dBusyL = Math.round(mBounds.left - dBusyW + (mBounds.right - mBounds.left + dBusyW) * (current - start) / (float) MOVE_DURATION);
                    } else if (start + MOVE_DURATION + WAIT_DURATION < current) {
                        lastStart = current;
                        // After the pause, the drawable waits past the right edge until the next
                        // tick starts a new sweep.
                        dBusyL = Math.round(mBounds.right);
                    }
                    Log.d("app", "dBusyL = " + dBusyL);
                    try {
                        // Called from the background thread, so the callback must be one that is
                        // allowed off the UI thread; its exceptions are dropped.
                        repaintCallback.run();
                    } catch (Exception ignored) {

                    }
                }
                // About 20 updates a second; only an interrupt ends the loop.
                Thread.sleep(50);
            }
        } catch (InterruptedException ex) {
            // nothing to do
        }

    }
}
