package com.calmezo.jmschedule.widget;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Watches the accelerometer and reports which side of the phone is down, as the angle that turns
 * a view upright again: 0 upright, 90 lying on its left side, -90 on its right side, 180 upside
 * down. Only changes are reported; a phone lying flat keeps the last angle.
 */
public class RotateSensorListener implements SensorEventListener {
    public static final int TYPE_PORTRAIT = 0;
    public static final int TYPE_LANDSCAPE = 1;

    private SensorManager sensorManager;
    private Sensor sensor;
    private OnOrientationListener onOrientationListener;
    private int lastRotation = 0;

    public RotateSensorListener(Context context, OnOrientationListener onOrientationListener) {
        this.onOrientationListener = onOrientationListener;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
    }

    public void registerListener() {
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void unregisterSensor() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        // Half of g on the screen plane tells the side that is down; below that the phone lies flat.
        if (Math.max(Math.abs(x), Math.abs(y)) < SensorManager.GRAVITY_EARTH / 2) {
            return;
        }
        int rotation;
        if (Math.abs(x) > Math.abs(y)) {
            rotation = x > 0 ? 90 : -90;
        } else {
            rotation = y > 0 ? 0 : 180;
        }
        if (rotation != lastRotation) {
            lastRotation = rotation;
            onOrientationListener.onOrientationChanged(Math.abs(rotation) == 90 ? TYPE_LANDSCAPE : TYPE_PORTRAIT, rotation);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface OnOrientationListener {
        void onOrientationChanged(int type, int rotation);
    }
}
