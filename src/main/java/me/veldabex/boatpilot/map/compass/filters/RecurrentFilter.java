/*
 * Smooths a float exponentially: the first update stores the input as is, and later ones blend it
 * in, with alpha weighting the stored value.
 */
package me.veldabex.boatpilot.map.compass.filters;

@Deprecated
public class RecurrentFilter {

    protected final float alpha;

    protected float value;

    protected boolean valueValid;

    public RecurrentFilter(float newValueWeight) {
        super();
        if (newValueWeight > 1 || newValueWeight < 0) {
            throw new IllegalArgumentException("Alpha should be in range [0;1]");
        } else {
            alpha = newValueWeight;
        }
        valueValid = false;
    }

    public void updateValue(float newValue) {
        if (!valueValid) {
            value = newValue;
            valueValid = true;
        } else {
            // For example, alpha 0.8, stored 10 and input 20 give 8 + 4 = 12.
            value = value * alpha + (1 - alpha) * newValue;
        }
    }

    public float getValue() {
        return value;
    }


}
