/*
 * Wraps a FloatValueAnimator for bearings. submit normalizes the new angle and starts a 500 ms
 * linear animation from the current animated value, and the listener passes every frame to the
 * callback together with the latest source.
 */
package me.veldabex.boatpilot.hud2;

import android.view.animation.LinearInterpolator;

import me.veldabex.boatpilot.common_service.misc.shared.DataSource;
import me.veldabex.boatpilot.core.helpers.FloatValueAnimator;
import me.veldabex.boatpilot.map.utils.BearingTools;

/**
 * Turns each submitted angle into a short animation the shorter way round; the callback gets the
 * intermediate angles (not folded into 0..360) with the source of the last submit.
 */
public class AnimatedAngle {

    private static final long DURATION_MS = 500;

    public interface Callback {
        void onAngle(DataSource source, float angle);
    }

    private final FloatValueAnimator animator = new FloatValueAnimator(0);
    /**
     * Read by the animator listener on every frame, so a new submit relabels the frames of the
     * animation it starts.
     */
    private DataSource source = DataSource.NONE;
    private boolean hasValue;

    public AnimatedAngle(Callback callback) {
        animator.setDuration(DURATION_MS);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(v -> callback.onAngle(source, v));
    }

    public void submit(DataSource source, float angle) {
        // Set before animating, so the first frame already carries the new source.
        this.source = source;
        float target = BearingTools.normalizeDeg(angle);
        if (!hasValue) {
            // The first angle is taken as it is, not animated from 0.
            hasValue = true;
            animator.animate(target, target);
            return;
        }
        // Starts from wherever the running animation is, so a submit mid-animation continues
        // smoothly; the unfolded value is normalized first.
        float start = BearingTools.normalizeDeg(animator.getValue());
        // From 350 toward 10 this goes up past 360 rather than down through 180, and those are the
        // values the callback then sees.
        animator.animate(start, BearingTools.shortestWayTargetDeg(start, target));
    }
}
