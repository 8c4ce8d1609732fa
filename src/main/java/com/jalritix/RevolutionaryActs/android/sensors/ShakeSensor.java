/*
 * Turns accelerometer readings into shake start and stop callbacks. open() clears the shaking flag
 * and registers this listener, but only if the device has an accelerometer. onSensorChanged
 * compares each reading's total acceleration, in g, with the threshold and keeps the timestamp of
 * the last strong reading. close() unregisters the listener and clears the flag. Within one
 * open-close span, start and stop alternate, because each fires only when mShaking changes.
 */
package com.jalritix.RevolutionaryActs.android.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer between open() and close(). A reading over the threshold (a
 * multiple of the earth's gravity) starts a shake; once no such reading has come for the quiet
 * time, by the readings' own timestamps, the shake has stopped.
 */
public class ShakeSensor implements SensorEventListener {

    public interface Callback {
        void shakingStarted();

        void shakingStopped();
    }

    private final SensorManager mSensorManager;
    private final double mThreshold;
    private final long mQuietNanos;
    private final Callback mCallback;
    private boolean mShaking;
    private long mLastShakeNanos;

    public ShakeSensor(Context context, double threshold, long quietMillis, Callback callback) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mThreshold = threshold;
        // Kept in nanoseconds to match SensorEvent.timestamp; for example, 500 ms becomes
        // 500,000,000 ns.
        mQuietNanos = quietMillis * 1000000L;
        mCallback = callback;
    }

    public void open() {
        mShaking = false;
        Sensor accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void close() {
        mSensorManager.unregisterListener(this);
        // The flag is reset without calling shakingStopped, so a shake cut short by close()
        // reports no stop.
        mShaking = false;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        // Length of the acceleration vector divided by gravity, so a device at rest reads about 1
        // and the threshold must lie above that. For example, the values (20, 0, 0) give about
        // 2.04 g.
        double gForce = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
        if (gForce > mThreshold) {
            mLastShakeNanos = event.timestamp;
            if (!mShaking) {
                mShaking = true;
                mCallback.shakingStarted();
            }
        } else if (mShaking && event.timestamp - mLastShakeNanos >= mQuietNanos) {
            mShaking = false;
            mCallback.shakingStopped();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
