package me.veldabex.boatpilot.map.compass.filters;

import me.veldabex.boatpilot.core.helpers.GeoUtils;

/**
 * update value with respect incoming angle [0;360)
 */
@Deprecated
public class AngleRecurrentFilter extends RecurrentFilter {
    public AngleRecurrentFilter(float newValueWeight) {
        super(newValueWeight);
    }

    @Override
    public void updateValue(float newValue) {
        // The first sample is taken as it is, with no shift.
        if (!valueValid) {
            super.updateValue(newValue);
        } else {
            // The stored value is blended with the shifted angle, so the stored value itself can
            // leave [0;360).
            super.updateValue(nearestAngle(value, newValue));
        }
    }

    @Override
    public float getValue() {
        // The raw stored value is passed through GeoUtils.normalizedAngle before it is returned.
        return (float) GeoUtils.normalizedAngle(super.getValue());
    }

    /**
     * Returns M shifted by a multiple of 360 so that it lies within 180 of m, so the blend takes
     * the short way round. For example, m = 350 and M = 10 gives 370.
     */
    private float nearestAngle(float m, float M) {
        float d = M - m;
        return m + d - 360 * Math.round(d / 360);
    }
}
