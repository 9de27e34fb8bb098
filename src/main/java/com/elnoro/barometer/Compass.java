/*
 * Turns accelerometer and magnetometer readings into a compass heading. start registers this
 * object for both sensors, and each event stores the latest vector of its own sensor. Once both
 * sensors have reported, every later event recomputes the heading from the pair and passes it to
 * the listener; stop unregisters both sensors.
 */
package com.elnoro.barometer;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * The device heading in degrees (0 = north, clockwise) from the accelerometer and the magnetic
 * field sensor.
 */
public class Compass implements SensorEventListener {
    public interface CompassListener {
        void onNewAzimuth(float azimuth);
    }

    private final SensorManager sensorManager;
    private final float[] gravity = new float[3];
    private final float[] geomagnetic = new float[3];
    /**
     * Each flag is set on the first event of its sensor. No heading is computed until both are
     * true, because the other vector would still be all zeros.
     */
    private boolean hasGravity, hasGeomagnetic;
    private CompassListener listener;

    public Compass(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setListener(CompassListener listener) {
        this.listener = listener;
    }

    public void start() {
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_GAME);
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            System.arraycopy(event.values, 0, gravity, 0, 3);
            hasGravity = true;
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, geomagnetic, 0, 3);
            hasGeomagnetic = true;
        }
        if (!hasGravity || !hasGeomagnetic || listener == null) return;

        float[] rotation = new float[9];
        // getRotationMatrix returns false when the two vectors can't define a rotation, as in free
        // fall, and that event then gives no heading.
        if (SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
            float[] orientation = new float[3];
            SensorManager.getOrientation(rotation, orientation);
            // getOrientation gives the azimuth in radians from -π to π. Adding 360 before the
            // modulo maps it to 0..360, e.g. -π/2 → -90 → 270 (west).
            listener.onNewAzimuth(((float) Math.toDegrees(orientation[0]) + 360) % 360);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) { }
}
