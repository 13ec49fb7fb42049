/*
 * Smooths a stream of doubles with an exponential moving average that moves one divisor-th of the
 * gap per value.
 */
package me.veldabex.boatpilot.core.helpers;

public class LowPassDouble {
    final double divisor;
    private double filtered = Double.NaN;

    public LowPassDouble(int divisor) {

        // Clamped to at least 1, so a zero or negative divisor acts as 1 and the output follows
        // the input exactly.
        this.divisor = Math.max(1, divisor);
    }

    public void addValue(double value) {

        if (Double.isNaN(filtered)) {
            filtered = value;
        } else {
            // For example, with divisor 4, filtered 10 and value 18: 10 + 8/4 = 12.
            filtered += (value - filtered) / divisor;
        }
    }

    public double getFiltered() {

        // Reports 0 until the first value arrives; a NaN input also returns it to that state, and
        // the next value reseeds it.
        return Double.isNaN(filtered) ? 0 : filtered;
    }
}
