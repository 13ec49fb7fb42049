package me.veldabex.boatpilot.map.layers.landmarks;

public class DrawingUtils {

    /**
     * Parabolic sine approximation with a correction pass; the input is wrapped by one turn first,
     * so it is accurate only for angles within about one turn of [-pi, pi].
     */
    public static float fastSin(float x) {
        x = wrappedAngle(x);

        float y;
        if (x < 0) {
            y = 1.2732395f * x + .40528473f * x * x;
            // Both branches apply the same correction step, which pulls the parabola closer to the
            // true sine.
            y = y < 0 ? .225f * (y * -y - y) + y : .225f * (y * y - y) + y;
        } else {
            y = 1.2732395f * x - 0.40528473f * x * x;
            y = y < 0 ? .225f * (y * -y - y) + y : .225f * (y * y - y) + y;
        }

        return y;
    }

    public static double fastSin(double x) {
        x = wrappedAngle(x);

        double y;
        if (x < 0) {
            y = 1.27323954 * x + .405284735 * x * x;
            y = y < 0 ? .225 * (y * -y - y) + y : .225 * (y * y - y) + y;
        } else {
            y = 1.27323954 * x - 0.405284735 * x * x;
            y = y < 0 ? .225 * (y * -y - y) + y : .225 * (y * y - y) + y;
        }

        return y;
    }

    public static float fastCos(float x) {
        return fastSin(x + (float) (Math.PI / 2.0));
    }

    public static double fastCos(double x) {
        // Shifts by pi/2 so the cosine comes from the sine; the shifted angle may need the wrap in
        // fastSin.
        return fastSin(x + 1.57079632);
    }

    /**
     * Shifts an angle theta, in radians, by one full turn when it lies outside
     * [-pi, pi], which keeps its sine and cosine. A shifted result is rounded
     * to float precision.
     *
     * @param theta The angle to be moved towards the range [-pi,pi];
     */
    static double wrappedAngle(double theta) {
        if (theta < -3.14159265)
            return (float) (theta + 6.28318531);
        else if (theta > 3.14159265)
            return (float) (theta - 6.28318531);
        return theta;
    }

    /**
     * Shifts an angle theta, in radians, by one full turn when it lies outside
     * [-pi, pi], which keeps its sine and cosine.
     *
     * @param theta The angle to be moved towards the range [-pi,pi];
     */
    static float wrappedAngle(float theta) {
        if (theta < -3.14159265)
            return (float) (theta + 6.28318531);
        else if (theta > 3.14159265)
            return (float) (theta - 6.28318531);
        return theta;
    }
}
