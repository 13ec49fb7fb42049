/*
 * Immutable value object holding an apparent wind angle, a true wind angle and an apparent wind
 * speed as floats. It offers two kinds of equality. equals and hashCode compare the exact bit
 * patterns, so NaN matches NaN and 0.0 differs from -0.0. isEqualTo uses primitive ==, which does
 * the opposite on both counts.
 */
package me.veldabex.boatpilot.hud2;

public final class WindInfo {
    /**
     * Shared instance with all three values at zero; its hashCode works out to 205379.
     */
    public static final WindInfo NO_INFO = new WindInfo(0, 0, 0);

    private final float apparentAngleDeg;
    private final float trueAngleDeg;
    private final float apparentSpeedKt;

    public WindInfo(float apparentAngleDeg, float trueAngleDeg, float apparentSpeedKt) {
        this.apparentAngleDeg = apparentAngleDeg;
        this.trueAngleDeg = trueAngleDeg;
        this.apparentSpeedKt = apparentSpeedKt;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof WindInfo)) return false;
        final WindInfo other = (WindInfo)o;
        // Float.compare matches the floatToIntBits hashing below, which keeps equals and hashCode
        // consistent for NaN and signed zero.
        if (Float.compare(this.getApparentAngleDeg(), other.getApparentAngleDeg()) != 0) return false;
        if (Float.compare(this.getTrueAngleDeg(), other.getTrueAngleDeg()) != 0) return false;
        if (Float.compare(this.getApparentSpeedKt(), other.getApparentSpeedKt()) != 0) return false;
        return true;
    }

    public int hashCode() {
        int result = 1;
        // The multiply-by-59 chain folds the fields in order; with all fields zero it runs 1 to 59
        // to 3481 to 205379.
        result = result * 59 + Float.floatToIntBits(this.getApparentAngleDeg());
        result = result * 59 + Float.floatToIntBits(this.getTrueAngleDeg());
        result = result * 59 + Float.floatToIntBits(this.getApparentSpeedKt());
        return result;
    }

    public String toString() {
        return "WindInfo(apparentAngleDeg=" + this.getApparentAngleDeg() + ", trueAngleDeg=" + this.getTrueAngleDeg() + ", apparentSpeedKt=" + this.getApparentSpeedKt() + ")";
    }

    public float getApparentAngleDeg() {
        return apparentAngleDeg;
    }

    public float getTrueAngleDeg() {
        return trueAngleDeg;
    }

    public float getApparentSpeedKt() {
        return apparentSpeedKt;
    }

    public boolean isEqualTo(WindInfo other) {
        // A null argument gives false; otherwise each field is compared with primitive ==.
        return other != null &&
            (this.apparentAngleDeg == other.apparentAngleDeg) &&
            (this.trueAngleDeg == other.trueAngleDeg) &&
            (this.apparentSpeedKt == other.apparentSpeedKt);
    }
}
