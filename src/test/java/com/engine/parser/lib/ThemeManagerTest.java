/*
 * Drives the singleton ThemeManager through a whole theme lifecycle under Robolectric: it loads
 * the bundled sample theme folder, steps frames by hand, feeds touch and sensor input, and tears
 * everything down. Each test builds an AEngine on the test application before it fetches the
 * manager. It reaches the private mTheme3DSdk by reflection to get at the script dispatch and the
 * event hub. Results that wait on queued or background work are checked only after enough frames
 * have run. tearDown resets the static touch state and destroys the singleton, so the next test
 * starts from nothing.
 */
package com.engine.parser.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.cmcm.gl.engine.c3dengine.api.AEngine;
import com.cmcm.gl.engine.c3dengine.api.CEngine;
import com.cmcm.gl.engine.texture.O3DTexture;
import com.engine.parser.lib.theme.EffectInfoManager;
import com.engine.parser.lib.widget.livewallpaper.background.TransformFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.lang.reflect.Field;

import theme_engine.script.CommandParser.ParameterObject;
import theme_engine.script.FunctionDispatch;

@RunWith(RobolectricTestRunner.class)
public class ThemeManagerTest {

    /**
     * The unpacked sample theme from the main assets; the path is relative, so the tests must run
     * with the module directory as the working directory.
     */
    static final File SAMPLE = new File("src/main/assets/theme_sample");

    /**
     * A rename of mTheme3DSdk breaks here at run time with NoSuchFieldException, not at compile
     * time.
     */
    static Theme3DSdk sdk(ThemeManager manager) throws Exception {
        Field field = ThemeManager.class.getDeclaredField("mTheme3DSdk");
        field.setAccessible(true);
        return (Theme3DSdk) field.get(manager);
    }

    /**
     * Calls the script-visible getAlpha on the named model with no arguments and unwraps the
     * float. A null result would throw here, so the check after destroy calls execFunc directly.
     */
    static float alpha(FunctionDispatch dispatch, String name) {
        return dispatch.execFunc(name, "getAlpha", new ParameterObject[0]).mFValue;
    }

    /**
     * One hand-driven frame: bump the frame counter, run queued render messages, then prepare and
     * draw at 320x470. Work posted during one frame is therefore picked up by a later one.
     */
    static void frame(ThemeManager manager) {
        CEngine.plusSFrame();
        CEngine.getRenderMessager().onStep();
        manager.prepare(null);
        manager.draw(320, 470);
    }

    @After
    public void tearDown() {
        // Touch state is static and the manager is a singleton, so both are reset after every
        // test, including failed ones.
        EffectInfoManager.setTouchUp(0, 0);
        ThemeManager.getInstance().destory();
    }

    @Test
    public void loadsTheSampleThemeDrawsItsScriptsAndReleasesThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new AEngine(app);
        ThemeManager manager = ThemeManager.getInstance();
        manager.parserConfigFormFile(app, SAMPLE);
        assertTrue(manager.isParsered());
        FunctionDispatch dispatch = sdk(manager).getScriptEngine().getDispatch();

        frame(manager);
        // The sample's halo model rests at alpha 128; a touch raises it to 255 and release brings
        // it back.
        assertEquals(128f, alpha(dispatch, "halo"), 0);
        // the touch reaches the wallpaper after the frame's draws; the core sees it next frame
        EffectInfoManager.setTouchDown(10, 20);
        frame(manager);
        frame(manager);
        assertEquals(255f, alpha(dispatch, "halo"), 0);
        EffectInfoManager.setTouchUp(10, 20);
        // Release needs the same two frames as the press before the core sees it.
        frame(manager);
        frame(manager);
        assertEquals(128f, alpha(dispatch, "halo"), 0);

        // the background asked for its first picture: decoded on the work thread, then uploaded
        String blue = new File(SAMPLE, "theme/live_images/sample_blue.png").getAbsolutePath();
        // With a null first argument this returns the texture held for that path; its id stays 0
        // until the decoded picture has been uploaded.
        O3DTexture picture = TransformFactory.getInstance().getCurTexture(null, blue);
        // Polls up to 200 times at 10 ms, about two seconds. Each pass runs a frame so an upload
        // queued by the worker thread can run on the render step.
        for (int i = 0; i < 200 && picture.getTexture().getId() == 0; i++) {
            Thread.sleep(10);
            frame(manager);
        }
        assertNotEquals(0, picture.getTexture().getId());

        // After destory the config is gone and the dispatch no longer knows halo. The last frame
        // checks that stepping a destroyed manager does not throw.
        manager.destory();
        assertNull(manager.getConfig());
        assertNull(dispatch.execFunc("halo", "getAlpha", new ParameterObject[0]));
        frame(manager);
    }

    /**
     * Keeps a clone of the last values, so the recorded array does not depend on the one passed
     * in, and counts deliveries.
     */
    static class Recorder extends ThemeEvent.OnSensorChangedListener {
        float[] last;
        int calls;

        @Override
        public void onSensorChanged(float[] values) {
            last = values.clone();
            calls++;
        }
    }

    @Test
    public void sensorReadingsArriveOncePerFrameAndStopWhilePaused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf(sensors).addSensor(gravity);
        shadowOf(sensors).addSensor(rotation);
        new AEngine(app);
        ThemeManager manager = ThemeManager.getInstance();
        manager.parserConfigFormFile(app, SAMPLE);
        Recorder down = new Recorder();
        Recorder turn = new Recorder();
        // One listener per sensor type; both go through the same event hub.
        sdk(manager).getEvent().addOnSensorChangedListener(down, Sensor.TYPE_GRAVITY);
        sdk(manager).getEvent().addOnSensorChangedListener(turn, Sensor.TYPE_ROTATION_VECTOR);

        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gravity, new float[] {1, 2, 3}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gravity, new float[] {4, 5, 6}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotation, new float[] {0.1f, 0.2f, 0.3f, 0.9f}).build());
        // Raising an event does not call the listener by itself; delivery waits for frames.
        assertEquals(0, down.calls);
        frame(manager);
        frame(manager);
        // Two gravity events before any frame give one call carrying only the newer reading
        // {4,5,6}. It arrives as four floats with a trailing 0.
        assertEquals(1, down.calls);
        assertArrayEquals(new float[] {4, 5, 6, 0}, down.last, 0);
        assertArrayEquals(new float[] {0.1f, 0.2f, 0.3f, 0.9f}, turn.last, 0);

        manager.onPause();
        // Pausing unregisters every listener from the SensorManager. After resume the shadow lists
        // exactly one listener, even though two types are subscribed.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        manager.onResume();
        assertEquals(1, shadowOf(sensors).getListeners().size());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gravity, new float[] {7, 8, 9}).build());
        frame(manager);
        // After resume, one frame is enough for the new gravity reading to arrive.
        assertEquals(7f, down.last[0], 0);

        manager.destory();
        // Destroying the manager unregisters from the SensorManager as well.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }
}
