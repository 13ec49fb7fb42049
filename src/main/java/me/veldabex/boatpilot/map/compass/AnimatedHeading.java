/*
 * Turns each incoming heading into a linear 500 ms animation and publishes every animated frame,
 * normalised, to the relay it was given.
 */
package me.veldabex.boatpilot.map.compass;

import android.util.Log;
import android.view.animation.LinearInterpolator;

import com.jakewharton.rxrelay2.BehaviorRelay;

import io.reactivex.functions.Consumer;

import me.veldabex.boatpilot.core.helpers.FloatValueAnimator;
import me.veldabex.boatpilot.map.utils.BearingTools;

/**
 * Consumes a heading in [0, 360], animates it and produces the "animated" value into publishRelay in [0, 360].
 */
@Deprecated
public class AnimatedHeading implements Consumer<Float> {

    private static final int CIRCLE_ROTATION_DURATION_MS = 500;
    private final BehaviorRelay<Float> animatedHeadingRelay;
    private FloatValueAnimator mHeadingAnimator;
    private boolean firstValue = true;

    public AnimatedHeading(BehaviorRelay<Float> publishRelay) {
        animatedHeadingRelay = publishRelay;
        mHeadingAnimator = new FloatValueAnimator(0);
        mHeadingAnimator.setDuration(CIRCLE_ROTATION_DURATION_MS);
        mHeadingAnimator.setInterpolator(new LinearInterpolator());
        mHeadingAnimator.addListener(angle -> animatedHeadingRelay.accept(BearingTools.normalizeDeg(angle)));
    }

    @Override
    public void accept(Float bearingDeg) {
        // Starting from the animator's current value, not the previous target, lets a new heading
        // interrupt a running animation without a jump. The target is chosen by
        // shortestWayTargetDeg relative to that value.
        float currentRotation = BearingTools.normalizeDeg(mHeadingAnimator.getValue());
        final float to = BearingTools.shortestWayTargetDeg(currentRotation, BearingTools.normalizeDeg(bearingDeg));
        mHeadingAnimator.animate(currentRotation, to);

        // The animator starts at 0, so the first heading is also pushed straight to the relay.
        // Subscribers get it at once instead of only the frames sweeping in from 0.
        if (this.firstValue) {
            Log.d("app", "AnimatedHeading FIRST VALUE = " + bearingDeg);
            animatedHeadingRelay.accept(BearingTools.normalizeDeg(bearingDeg));
            this.firstValue = false;
        }
    }
}
