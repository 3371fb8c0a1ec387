/*
 * Checks the Sensor wrapper on its own. A request for gravity on a device with only an
 * accelerometer switches the listener's type to the accelerometer. notifyGL hands the pending
 * reading to the listener. After destory the wrapper stays stopped, even through onResume.
 */
package com.engine.parser.lib.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.SensorManager;

import com.engine.parser.lib.ThemeEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class SensorTest {

    @Test
    public void gravityFallsBackToTheAccelerometerAndStopDropsListeners() {
        Application app = RuntimeEnvironment.getApplication();
        SensorManager manager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Only an accelerometer is registered with the shadow manager, so TYPE_GRAVITY has no
        // sensor to bind to.
        android.hardware.Sensor accelerometer = ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER);
        shadowOf(manager).addSensor(accelerometer);
        final float[] seen = new float[1];
        ThemeEvent.OnSensorChangedListener listener = new ThemeEvent.OnSensorChangedListener() {
            @Override
            public void onSensorChanged(float[] values) {
                // Records the Y value, which is where the event below puts 9.8.
                seen[0] = values[1];
            }
        };
        Sensor sensor = new Sensor(app);
        assertFalse(sensor.isRunning());
        listener.type = android.hardware.Sensor.TYPE_GRAVITY;
        sensor.start(listener);
        // start rewrites the listener's type field in place, so the type read afterwards is the
        // one actually registered.
        assertEquals(android.hardware.Sensor.TYPE_ACCELEROMETER, listener.type);
        assertEquals(1, shadowOf(manager).getListeners().size());

        shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 9.8f, 0}).build());
        // notifyGL delivers the held reading synchronously; the assertion runs right after it.
        sensor.notifyGL();
        assertEquals(9.8f, seen[0], 0);

        // after stop, resume registers nothing
        sensor.destory();
        assertFalse(sensor.isRunning());
        sensor.onResume();
        assertTrue(shadowOf(manager).getListeners().isEmpty());
    }
}
