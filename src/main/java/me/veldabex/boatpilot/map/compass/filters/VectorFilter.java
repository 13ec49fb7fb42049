/*
 * Smooths a three-component vector exponentially and can return it scaled to unit length. The
 * first update copies the input, and each later one keeps alpha of the stored components and adds
 * 1 - alpha of the new ones.
 */
package me.veldabex.boatpilot.map.compass.filters;

@Deprecated
public class VectorFilter {

    // low-pass filter
    public float[] values;
    private final float alpha;
    private boolean firstTime;

    public VectorFilter(float newValueWeight) {
        super();
        if (newValueWeight > 1 || newValueWeight < 0) {
            throw new IllegalArgumentException("Alpha should be in range [0;1]");
        } else {
            alpha = newValueWeight;
        }
        firstTime = true;
        values = new float[3];
    }

    /**
     * Only the first three elements of newValues are read, so a shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    public void updateValues(float[] newValues) {
        if (firstTime) {
            values[0] = newValues[0];
            values[1] = newValues[1];
            values[2] = newValues[2];

            firstTime = false;
        } else {
            final float oneMinusAlpha = 1f - alpha;
            values[0] = alpha * values[0] + oneMinusAlpha * newValues[0];
            values[1] = alpha * values[1] + oneMinusAlpha * newValues[1];
            values[2] = alpha * values[2] + oneMinusAlpha * newValues[2];
        }
    }

    public float[] getNormalized() {
        final float length = (float) Math.sqrt(values[0] * values[0] +
                                                       values[1] * values[1] +
                                                       values[2] * values[2]);
        if (length > 0) {
            final float invLength = 1 / length;
            return new float[]{
                    values[0] * invLength,
                    values[1] * invLength,
                    values[2] * invLength};
        } else {
            // A zero-length vector has no direction, so the stored array itself is returned rather
            // than a new one.
            return values;
        }
    }
}
