/*
 * Shows zoom-in and zoom-out buttons over an oscim Map, animates the map scale up or down by a
 * factor of two on each tap, and hides the buttons after a quiet period. The constructor binds to
 * the map's input, so any map gesture counts as interaction. setZoomButtons wires the clicks and
 * schedules a first hide after 10 s. After that, each tap or map event cancels the pending hide,
 * shows the buttons and schedules a hide 5 s later. All scheduling goes through one main-looper
 * Handler and one Runnable, so at most one hide is ever pending.
 */
package me.veldabex.boatpilot.map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import me.veldabex.boatpilot.analitics.FBA;
import me.veldabex.boatpilot.effects.Effects;

import org.oscim.core.MapPosition;
import org.oscim.event.Event;
import org.oscim.event.MotionEvent;
import org.oscim.map.Map;

final class ZoomHelper {
    private static final float PIVOT_X = 0.5f;
    private static final float PIVOT_Y = 0.5f;

    private static final double ZOOM_IN_SCALE_FACTOR = 2;
    private static final double ZOOM_OUT_SCALE_FACTOR = 0.5;

    private static final int HIDE_DELAY_MS = 5000;
    private static final int INITIAL_HIDE_DELAY_MS = 10000;

    /**
     * Bound to the main looper, so the delayed hideButtons runs on the UI thread whichever thread
     * posted it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept as a single field because removeCallbacks matches by identity. A new lambda for each
     * post could never be cancelled.
     */
    private final Runnable mHideRunnable = this::hideButtons;
    private final Map mMap;
    private final Effects mEffects;

    private final int mZoomInDurationMs;
    private final int mZoomOutDurationMs;

    private View mZoomInButton;
    private View mZoomOutButton;
    private View mContainerOrDecoration;

    ZoomHelper(Context context, Effects effects, Map map) {
        mMap = map;
        mEffects = effects;
        // Both zoom directions use the platform's medium animation time.
        mZoomInDurationMs = context.getResources()
                .getInteger(android.R.integer.config_mediumAnimTime);
        mZoomOutDurationMs = mZoomInDurationMs;
        mMap.input.bind(this::onMapInputEvent);
    }

    void setZoomButtons(View zoomIn, View zoomOut, View container) {
        mZoomInButton = zoomIn;
        mZoomOutButton = zoomOut;
        mContainerOrDecoration = container;
        zoomIn.setOnClickListener(
                v -> {
                    mEffects.onClick();
                    MapPosition pos = mMap.getMapPosition();
                    // A scale of 4.0 becomes 8.0, and the map animates to it over
                    // mZoomInDurationMs. The zoom-out handler halves the scale the same way.
                    pos.scale *= ZOOM_IN_SCALE_FACTOR;
                    mMap.animator()
                            .animateTo(mZoomInDurationMs, pos);
                    // Called after the animation starts, so each tap restarts the 5 s hide
                    // countdown.
                    onInteraction();
                    FBA.event("map_zoom", "direction", "in", "scale", "" + pos.scale);
                });
        zoomOut.setOnClickListener(
                v -> {
                    mEffects.onClick();
                    MapPosition pos = mMap.getMapPosition();
                    pos.scale *= ZOOM_OUT_SCALE_FACTOR;
                    mMap.animator()
                            .animateTo(mZoomOutDurationMs, pos);
                    onInteraction();
                    FBA.event("map_zoom", "direction", "out", "scale", "" + pos.scale);
                });
        // The longer 10 s delay applies only to this first hide. Later hides come from
        // scheduleHide.
        scheduleInitialHide();
    }

    private void showButtons() {
        // Map input can arrive before setZoomButtons, so this does nothing until both buttons are
        // set. The container is optional and only toggled when present.
        if (mZoomInButton != null & mZoomOutButton != null) {
            mZoomInButton.setVisibility(View.VISIBLE);
            mZoomOutButton.setVisibility(View.VISIBLE);
            if (mContainerOrDecoration != null) {
                mContainerOrDecoration.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideButtons() {
        if (mZoomInButton != null & mZoomOutButton != null) {
            mZoomInButton.setVisibility(View.GONE);
            mZoomOutButton.setVisibility(View.GONE);
            if (mContainerOrDecoration != null) {
                mContainerOrDecoration.setVisibility(View.GONE);
            }
        }
    }

    private void onInteraction() {
        unScheduleHide();
        showButtons();
        scheduleHide();
    }

    private void unScheduleHide() {
        mHandler.removeCallbacks(mHideRunnable);
    }

    private void scheduleHide() {
        // Removing first keeps exactly one hide queued, even when several interactions arrive in a
        // row.
        unScheduleHide();
        mHandler.postDelayed(mHideRunnable, HIDE_DELAY_MS);
    }

    private void scheduleInitialHide() {
        unScheduleHide();
        mHandler.postDelayed(mHideRunnable, INITIAL_HIDE_DELAY_MS);
    }

    /**
     * Every map input event, whatever its kind, counts as interaction, so panning keeps the
     * buttons visible.
     */
    private void onMapInputEvent(Event e, MotionEvent motionEvent) {
        onInteraction();
    }
}
