package me.veldabex.boatpilot.common_service.misc;

/**
 * Filter noises
 */
public class NoiseSuppressionFilter {

    private final long sumInterval;
    private final double maxValue;
    private final double minValue;
    private final double currentDiffRate;
    private final double pastDiffRate;

    private double pastValue = 0;
    private double currentValueSum = 0;
    private int currentValuesCount = 0;
    private long lastSumTime = 0;
    private long lastSubmitTime = 0;
    private boolean bypass = false;
    private boolean firstValueSet = false;

    /**
     * @param intervalMs interval in milliseconds during which values will be averaged and
     *                   multiplied by the diff rate
     * @param min        minimum value
     * @param max        maximum value
     * @param diffRate   diff rate
     */
    public NoiseSuppressionFilter(long intervalMs, double min, double max, double diffRate) {
        // allow wrong args order
        this.sumInterval = Math.max(1, intervalMs);
        // Swapped bounds are accepted, so the range always has minValue <= maxValue.
        this.maxValue = Math.max(min, max);
        this.minValue = Math.min(min, max);
        // The rate is clamped to 0..1 so the two weights always sum to 1; e.g. 0.3 gives 0.3 for
        // the new average and 0.7 for the past value.
        this.currentDiffRate = Math.max(0.0, Math.min(1.0, diffRate));
        this.pastDiffRate = 1 - this.currentDiffRate;
    }

    /**
     * Bypass the values filter
     * Submitted values will be returned as is.
     *
     * @return this
     */
    public NoiseSuppressionFilter bypass() {
        this.bypass = true;
        return this;
    }

    /**
     * Submit value to filter
     * @param value value
     * @return new filtered value
     */
    public double submit(double value) {
        // The raw value 65535 is reported as NaN and leaves the filter state untouched.
        if (value == 65535) {
            // it's like 'not available'
            return Double.NaN;
        }

        // Bypass still updates pastValue, so getValue() and getAsLong() follow the raw input.
        if (bypass) {
            pastValue = value;
            return pastValue;
        }

        // get current time
        long currentTime = System.currentTimeMillis();

        // if the previous submit is recent enough
        if (lastSubmitTime > currentTime - sumInterval) {
            // value is within range
            if (value >= minValue && value <= maxValue) {
                // Out-of-range values never enter the average; they only seed pastValue before any
                // value is set.
                currentValueSum += value;
                currentValuesCount++;

                // if time to start the values calculation
                if (lastSumTime + sumInterval < currentTime) {
                    // calculate correction
                    pastValue = pastValue * pastDiffRate + currentValueSum / currentValuesCount * currentDiffRate;

                    // sum will be reset. it must be after pastValue calculation
                    currentValuesCount = 0;
                    // The running sum restarts after each blend, so every interval is averaged on
                    // its own.
                    currentValueSum = 0;

                    // The next blend happens only after another full interval has elapsed since
                    // this one.
                    lastSumTime = currentTime;
                    firstValueSet = true;
                }
            } else if (!firstValueSet) {
                // use the clamped value until a valid one arrives
                pastValue = Math.max(minValue, Math.min(maxValue, value));
                // A clamped out-of-range value seeds the output only once; later ones are ignored
                // until the stream goes stale.
                firstValueSet = true;
            }
        } else {
            // the data is stale, need to start over
            currentValuesCount = 0;
            // After a gap longer than the interval, the old average is discarded and the output
            // jumps to the clamped new value.
            currentValueSum = 0;
            lastSumTime = currentTime;
            // need to provide any value
            pastValue = Math.max(minValue, Math.min(maxValue, value));
            firstValueSet = true;
        }

        // This timestamp decides whether the next call continues the stream or starts it over.
        lastSubmitTime = currentTime;

        return pastValue;
    }

    public double getValue() {
        return this.pastValue;
    }

    public long getAsLong() {
        // Rounds half up, so 2.5 gives 3 and -2.5 gives -2.
        return Math.round(this.pastValue);
    }
}
