package me.veldabex.boatpilot.common_service.misc;

import me.veldabex.boatpilot.core.helpers.ParameterizedResponse;

/**
 * Inverse exponentially smoothed angle in degree
 * Remove sporatic large value
 */
public class AngularFilter {
    private final long sumInterval;
    private final double maxAngleDifference;
    private final double currentDiffRate;
    private final double pastDiffRate;
    private double pastAngle = Double.MIN_VALUE;
    private double diffSum = 0.0;
    private int diffCount = 0;
    private long lastSumTime = 0;
    private long lastSubmitTime = 0;
    private boolean firstValueSet = false;
    private boolean bypass = false;

    // This filter will remove all single angular value change over maxAngleDifference
    // After that it will update the angle with the averaged change at most once per
    // sumInterval
    // sumInterval         in msec between update
    // maxAngleDifference  in degree. Single change larger than this would be ignored
    // currentDiffRate     how strong should we update the new value, 0 to 1
    // The smoothed output would be
    //   old = alpha * old + (new * (1 - alpha))
    public AngularFilter(long sumInterval, double maxAngleDifference, double currentDiffRate) {
        // Clamped so an interval of zero or less becomes 1 ms, a diff rate is kept in 0..1 and a
        // negative threshold becomes 0.
        this.sumInterval = Math.max(1, sumInterval);
        this.maxAngleDifference = Math.max(0.0, maxAngleDifference);
        this.currentDiffRate = Math.max(0.0, Math.min(1.0, currentDiffRate));
        // The two weights always sum to 1, so the smoothed angle is a weighted mean of the old
        // angle and old angle plus mean change.
        this.pastDiffRate = 1.0 - this.currentDiffRate;
    }
    //Bypassing Angular filter
    public AngularFilter bypass() {
        bypass = true;
        return this;
    }

    public void submit(double value, ParameterizedResponse<Double> callback) {
        try {
            double prevVal = pastAngle;
            double newVal = submit(value);
            // Without bypass the callback fires only when the output changed; with bypass it fires
            // on every valid value.
            if (!Double.isNaN(newVal) && (bypass || prevVal != newVal)) {
                callback.onComplete(newVal);
            }
        } catch (Exception ignore) {
        }
    }

    public double submit(double value) {
        // Values outside 0..360 and the 0xFFFF marker give NaN and leave all state untouched,
        // including the submit time.
        if (value < 0 || value > 360 || value == 0xFFFF) {
            return Double.NaN;
        }
        if (bypass) {
            pastAngle = value;
            return pastAngle;
        }
        long now = System.currentTimeMillis();

        // More than sumInterval since last submit
        if (lastSubmitTime <= now - sumInterval) {
            // Update pastAngle directly
            pastAngle = Math.max(0.0, Math.min(359, value));
            firstValueSet = true;
            // Reset diffSum
            diffSum = 0.0;
            diffCount = 0;
            lastSumTime = now;
        } else {
            // Signed shortest change, e.g. from 350 to 10 gives +20 rather than -340.
            double thisDiffAngle = angleDifference(pastAngle, value);
            // Jumps at or above maxAngleDifference are not accumulated; with a threshold of 0
            // every change is dropped.
            if (Math.abs(thisDiffAngle) < maxAngleDifference) {
                // Accumulate the change
                diffSum += thisDiffAngle;
                diffCount++;

                // For example with rate 0.3, angle 100 and mean change +10, the new angle is
                // 0.7*100 + 0.3*110 = 103.
                if (lastSumTime + sumInterval < now) {
                    // Update pastAngle smoothly with the averaged change
                    pastAngle = pastDiffRate * pastAngle + (pastAngle + diffSum / diffCount) * currentDiffRate;
                    // Mod out out of range angles
                    while (pastAngle >= 360.0) pastAngle -= 360.0;
                    while (pastAngle < 0.0) pastAngle += 360.0;
                    // Reset diffSum and diffCount
                    diffSum = 0.0;
                    diffCount = 0;
                    lastSumTime = now;
                    firstValueSet = true;
                }
            } else if (!firstValueSet) {
                // Until a first angle is accepted, even a large jump seeds the output so it does
                // not stay at its initial value.
                pastAngle = Math.max(0.0, Math.min(359, value));
                firstValueSet = true;
            }
        }
        // Save submit time
        lastSubmitTime = now;

        return pastAngle;
    }

    private double angleDifference(double angle1, double angle2) {
        double diff = angle2 - angle1;
        // Differences above +180 are wrapped down here and those at or below -180 wrapped up in
        // the loop, giving a result in (-180, 180].
        if (Math.abs(diff) > 180.0) diff -= 360.0;
        while (diff <= -180.0) diff += 360.0;
        return diff;
    }
}
