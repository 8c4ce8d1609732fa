/*
 * Feeds fake accelerometer readings to ShakeSensor through Robolectric's shadow SensorManager and
 * records each callback as a string, so the order and number of start and stop reports can be
 * compared as lists. setUp registers the sensor, builds ShakeSensor and opens it before any
 * reading is sent.
 */
package com.jalritix.RevolutionaryActs.android.sensors;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShakeSensorTest {

    private final List<String> mReports = new ArrayList<String>();
    private SensorManager mSensorManager;
    private Sensor mAccelerometer;
    private ShakeSensor mShakeSensor;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is registered before ShakeSensor is created and opened.
        shadowOf(mSensorManager).addSensor(mAccelerometer);
        mShakeSensor = new ShakeSensor(context, 1.5, 500L, new ShakeSensor.Callback() {
            @Override
            public void shakingStarted() {
                mReports.add("started");
            }

            @Override
            public void shakingStopped() {
                mReports.add("stopped");
            }
        });
        mShakeSensor.open();
    }

    @Test
    public void aShakeThenQuietReportsStartedThenStoppedOnce() {
        // Two strong readings and then a quiet one must give a single "started" and no "stopped"
        // yet.
        reading(0, 20);
        reading(100, 18);
        reading(300, 9.8f);
        assertEquals(List.of("started"), mReports);
        // The quiet readings must end with exactly one "stopped" by 900 ms, even though three of
        // them arrive.
        reading(599, 9.8f);
        reading(600, 9.8f);
        reading(900, 9.8f);
        assertEquals(List.of("started", "stopped"), mReports);
    }

    @Test
    public void gentleMovementAndReadingsAfterCloseReportNothing() {
        // A reading of 14 must not count as shaking.
        reading(0, 14);
        reading(1000, 9.8f);
        // After close, not even a reading of 20 may trigger a callback.
        mShakeSensor.close();
        reading(2000, 20);
        reading(3000, 9.8f);
        assertEquals(List.of(), mReports);
    }

    /**
     * Converts milliseconds to the nanosecond timestamps that SensorEvent uses, and puts the whole
     * acceleration on the y axis.
     */
    private void reading(long millis, float acceleration) {
        shadowOf(mSensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(mAccelerometer)
                .setValues(new float[] {0, acceleration, 0})
                .setTimestamp(millis * 1000000L)
                .build());
    }
}
