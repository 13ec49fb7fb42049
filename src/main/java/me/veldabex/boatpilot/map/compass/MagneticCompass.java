/*
 * Derives a compass heading from the accelerometer and the magnetometer. Each sensor event updates
 * that sensor's filter. Both filtered vectors then go to SensorManager.getRotationMatrix, and the
 * azimuth from getOrientation is converted to degrees, offset by the display rotation, normalised,
 * stored in heading and sent to the listener. Sensors are registered in the constructor and in
 * onResume, and unregistered in onPause. isValid becomes true after the first successful rotation
 * matrix and never returns to false.
 */
package me.veldabex.boatpilot.map.compass;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import me.veldabex.boatpilot.core.helpers.GeoUtils;
import me.veldabex.boatpilot.map.compass.filters.VectorFilter;

@Deprecated
public class MagneticCompass extends BaseCompass implements SensorEventListener {

    /**
     * The filters keep state between events. Events arrive for one sensor at a time, so each
     * matrix combines the newest filtered value of one sensor with the last filtered value of the
     * other.
     */
    final VectorFilter filterAccelerometer = new VectorFilter(0.80f);
    final VectorFilter filterMagnetometer = new VectorFilter(0.80f);
    // Keeping persistent arrays to avoid allocations on every sensor event.
    private float[] matrixR;
    private float[] matrixI;
    private float[] matrixValues;
    private SensorManager sensorManager;
    private Display display;
    private boolean valueIsValid;

    private final Context context;

    public MagneticCompass(Context context) {
        this.context = context;
        this.valueIsValid = false;
        setupServices();
    }

    public boolean isValid() {
        return this.valueIsValid;
    }

    private void setupServices() {

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();

        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        final Sensor mAccelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        final Sensor mMagnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        // Nine floats hold each 3x3 matrix that getRotationMatrix fills. getOrientation writes
        // azimuth, pitch and roll into the three-element array.
        matrixR = new float[9]; //rotation
        matrixI = new float[9]; //inclination
        matrixValues = new float[3];

        sensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this, mMagnetometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    private void tearDownServices() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                filterAccelerometer.updateValues(event.values);
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                filterMagnetometer.updateValues(event.values);
                break;
        }

        // Runs after every event of either type. When getRotationMatrix returns false, heading,
        // validity and the listener are all left untouched.
        boolean success = SensorManager.getRotationMatrix(
                matrixR,
                matrixI,
                filterAccelerometer.getNormalized(),
                filterMagnetometer.getNormalized());
        if (success) {
            SensorManager.getOrientation(matrixR, matrixValues);
            // matrixValues[0] is the azimuth in radians. For example, 1.0 rad is about 57.3
            // degrees, and with the display at ROTATION_90 that gives 147.3 before normalisation.
            final double nextBearing =
                    Math.toDegrees(matrixValues[0]) + getScreenRotation();
            this.heading = (float) GeoUtils.normalizedAngle(nextBearing);

            this.valueIsValid = true;
            if (listener != null) {
                listener.onHeading(this.heading);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    public void onPause() {
        tearDownServices();
    }

    @Override
    public void onResume() {
        setupServices();
    }

    /**
     * Maps the Surface rotation constant to degrees. Any other value counts as 0.
     */
    private int getScreenRotation() {
        switch (display.getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }
}
