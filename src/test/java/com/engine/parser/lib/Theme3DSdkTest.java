/*
 * Builds themes through Theme3DSdk under Robolectric. In the XML case, ThemeFolder parses the
 * theme text, model files come from a temporary folder through the resource map, and buildEffect
 * creates a wallpaper element and an effect core element. Their scene objects are then read by
 * reflection and checked directly or through the script dispatcher's getters. The other tests
 * check that touch, click, drag, effect and sensor events reach the script functions at most once
 * per engine frame, and that the built-in technology theme builds from resources alone. The
 * callbacks in sdk() supply pictures and send GL work to the engine's messager, which runs it only
 * when a test steps it.
 */
package com.engine.parser.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.cmcm.gl.engine.c3dengine.api.AEngine;
import com.cmcm.gl.engine.c3dengine.api.CEngine;
import com.cmcm.gl.engine.c3dengine.parser.ColladaParserTest;
import com.cmcm.gl.engine.c3dengine.primitives.Rectangle;
import com.cmcm.gl.engine.c3dengine.widget.RippleWaterRectangle;
import com.cmcm.gl.engine.matrix.MatrixStack;
import com.engine.parser.lib.theme.EffectInfoManager;
import com.engine.parser.lib.theme.ThemeCMTTagInfo;
import com.engine.parser.lib.themes.technology.ThemeTechElementEffectCore;
import com.engine.parser.lib.themes.technology.ThemeTechElementWallpaper;
import com.engine.parser.lib.widget.Group;
import com.engine.parser.lib.widget.ImageSwitch;
import com.engine.parser.lib.widget.LightTail;
import com.engine.parser.lib.widget.Model;
import com.engine.parser.lib.widget.ModelDAE;
import com.engine.parser.lib.widget.Particle2D;
import com.engine.parser.lib.widget.ParticleEmitter;
import com.engine.parser.lib.widget.ParticlePoint;
import com.engine.parser.lib.widget.SceneObject;
import com.engine.parser.lib.widget.Sphere;
import com.engine.parser.lib.widget.WaterRipple;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import theme_engine.ThemeFolder;
import theme_engine.script.CommandParser.ParameterObject;
import theme_engine.script.FunctionDispatch;

@RunWith(RobolectricTestRunner.class)
public class Theme3DSdkTest {

    /** A quad and a triangle: three faces. */
    public static final String OBJ = "v 0 0 0\nv 1 0 0\nv 1 1 0\nv 0 1 0\nf 1 2 3 4\nf 1 2 3\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** As ThemeManager's callback: pictures by name, GL work through the engine's messager. */
    static Theme3DSdk sdk(final String picture) {
        // The AEngine is constructed and not kept; only its construction is needed, and it comes
        // before the SDK is built.
        Application app = RuntimeEnvironment.getApplication();
        new AEngine(app);
        return new Theme3DSdk(app, new Theme3DSdk.IResourceCallBack() {
            @Override
            public Bitmap getThemeIcon(String modelName, String filename) {
                // The name lamp_missing gets null, so a theme can name a picture that is not
                // there; every other name gets a blank 4x4 bitmap.
                return "lamp_missing".equals(filename) ? null : Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
            }

            @Override
            public String getImageFilePath(String modelName, String filename) {
                // Every image path is the same file passed to sdk(), null in tests that need no
                // picture file.
                return picture;
            }

            @Override
            public void postGLThread(Runnable run) {
                // Runnables only queue here; they run when the messager's onStep is called, as the
                // timer loop below does.
                CEngine.getRenderMessager().postGLThreadRunnable(run);
            }
        });
    }

    /** Model files in theme/ of a folder, by name, as the top-level config map holds them. */
    HashMap<String, Object> resources(String... nameFileText) throws Exception {
        // TemporaryFolder refuses to create the same folder twice, so resources can be called only
        // once per test.
        File theme = folder.newFolder("theme");
        HashMap<String, Object> map = new HashMap<String, Object>();
        // Arguments come in triples of name, file name and file text; a partial last triple would
        // index past the array.
        for (int i = 0; i < nameFileText.length; i += 3) {
            Files.write(new File(theme, nameFileText[i + 1]).toPath(), nameFileText[i + 2].getBytes(StandardCharsets.UTF_8));
            // The tag info gets the folder root, not theme/, along with the name and file name.
            map.put(nameFileText[i], new ThemeCMTTagInfo(folder.getRoot().getPath(), nameFileText[i], nameFileText[i + 1]));
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    static List<SceneObject> objects(Object element) throws Exception {
        // Climbs to the class just below Object, where mSceneObjects is declared, whatever
        // subclass the element is.
        Class<?> type = element.getClass();
        while (type.getSuperclass() != Object.class) {
            type = type.getSuperclass();
        }
        Field field = type.getDeclaredField("mSceneObjects");
        field.setAccessible(true);
        return (List<SceneObject>) field.get(element);
    }

    static float get(FunctionDispatch dispatch, String name, String method) {
        // Calls a no-argument script method by object name and returns its float result.
        return dispatch.execFunc(name, method, new ParameterObject[0]).mFValue;
    }

    @Test
    public void buildsEachWidgetFromItsModel() throws Exception {
        Theme3DSdk sdk = sdk(new File("src/main/assets/theme_sample/theme/live_images/sample_blue.png").getAbsolutePath());
        // The name cube maps to the OBJ text, and anim maps to ColladaParserTest's DAE text.
        sdk.setResMap(resources("cube", "cube.obj", OBJ, "anim", "anim.dae", ColladaParserTest.DAE));
        sdk.setTheme3dModel(ThemeFolder.parse(sdk.getScriptEngine(), folder.newFolder(), "<Theme name=\"t\">"
                + "<Wallpaper name=\"wp\">"
                + "<Image name=\"img\" width=\"200\" height=\"100\" x=\"5\" alpha=\"128\" texture=\"tex\"/>"
                + "<Model name=\"obj\" modelType=\"OBJ\" modelfile=\"cube\" y=\"3\"/>"
                + "<Model name=\"dae\" modelType=\"DAE\" modelfile=\"anim\" animationMode=\"spin\"/>"
                + "<Sphere name=\"ball\" radius=\"50\" columns=\"8\" rows=\"6\" rotationx=\"30\"/>"
                + "<Group name=\"grp\" z=\"9\"><Image name=\"inner\" width=\"10\" height=\"10\"/></Group>"
                + "<LightTail name=\"tail\"/>"
                + "<ImageSwitch name=\"bg\" src=\"a,b\"/>"
                + "<ValueInterpolator name=\"vi\" speed=\"0.5\"/>"
                + "<Image name=\"lamp\" width=\"10\" height=\"10\" texture=\"lamp_missing\"/>"
                + "</Wallpaper><ElementEffectCore name=\"core\">"
                + "<Particle2D name=\"p2d\" type=\"custom\" particlesMax=\"4\" particleFloatingSpeedXVariance=\"0.25\"/>"
                + "<ParticleEmitter name=\"emitter\" maximum=\"10\" survivalDuration=\"30\" size=\"4\"/>"
                + "<ParticlePoint name=\"points\" count=\"6\" size=\"3\" duration=\"20\"/>"
                + "<WaterRipple name=\"water\" alpha=\"200\"/>"
                + "<DValueInterpolator name=\"dvi\" speed=\"1\" limitRange=\"-1,1\"/>"
                + "<WaveInterpolator name=\"wave\" frequency=\"1000\" amplitude=\"2\"/>"
                + "<Timer name=\"tick\" delay=\"0\" period=\"20\"><Script><Function action=\"task\">"
                + "<CallMethod model=\"img\" method=\"setX\" args=\"7\"/></Function></Script></Timer>"
                + "</ElementEffectCore></Theme>", null));
        // Passing false builds from the parsed theme; the third test passes true for the built-in
        // technology theme.
        assertTrue(sdk.buildEffect(false));

        List<SceneObject> wallpaper = objects(sdk.getElementWallpaper());
        List<SceneObject> core = objects(sdk.getElementEffectCore());
        // In order: img, obj, dae, ball, inner, grp, tail, bg, lamp. The interpolators and the
        // timer add no scene objects.
        assertEquals(9, wallpaper.size()); // the group's child comes before the group
        assertEquals(200f, ((Rectangle) wallpaper.get(0).getTarget()).width(), 0);
        // Nine points fits the quad split into two triangles plus the triangle, three vertices
        // each.
        assertEquals(9, ((Model) wallpaper.get(1)).getTarget().points().size());
        // the DAE replays its animation: frame 0 in place, frame 1 moved 5 along x, the last held
        ModelDAE animated = (ModelDAE) wallpaper.get(2);
        // Each dispatchDraw advances one animation frame; the matrix stack is reset first, so
        // element 12, the x translation, reflects that frame alone.
        for (float x : new float[] {0, 5, 5}) {
            MatrixStack.init();
            animated.dispatchDraw();
            assertEquals(x, animated.getTarget().getAABBMatrix()[12], 0);
        }
        assertTrue(wallpaper.get(3) instanceof Sphere);
        assertEquals(10f, ((Rectangle) wallpaper.get(4).getTarget()).width(), 0);
        assertTrue(wallpaper.get(5) instanceof Group);
        assertTrue(wallpaper.get(6) instanceof LightTail);
        // a script's orbit: x turns by the x speed, and the head keeps its depth
        LightTail tail = (LightTail) wallpaper.get(6);
        // A 90 degree turn about x puts the head 100 from the centre along y. Only the magnitude
        // is checked.
        tail.setRadius(100);
        tail.setSpeedX(90);
        tail.setSpeedZ(0);
        tail.angleOffset(1);
        tail.onDrawStart();
        assertEquals(100f, Math.abs(tail.getTarget().points().pxY(0)), 1e-3f);
        // With no x speed, the next step must leave the head's z at the radius of 100.
        tail.setSpeedX(0);
        tail.angleOffset(1);
        tail.onDrawStart();
        assertEquals(100f, tail.getTarget().points().pxZ(0), 1e-3f);
        // a picture the theme lacks leaves its image untextured, frame after frame
        wallpaper.get(8).draw();
        wallpaper.get(8).draw();
        assertNull(wallpaper.get(8).getTarget().texture());
        FunctionDispatch dispatch = sdk.getScriptEngine().getDispatch();
        // Attributes set in the XML read back through the dispatcher by name, and the
        // interpolators start at 0.
        assertEquals(5f, get(dispatch, "img", "getX"), 0);
        assertEquals(128f, get(dispatch, "img", "getAlpha"), 0);
        assertEquals(3f, get(dispatch, "obj", "getY"), 0);
        assertEquals(30f, get(dispatch, "ball", "getRotationX"), 0);
        assertEquals(9f, get(dispatch, "grp", "getZ"), 0);
        assertEquals(10f, get(dispatch, "bg", "getTransformsSize"), 0);
        assertEquals(0f, get(dispatch, "vi", "getValue"), 0);
        assertEquals(0f, get(dispatch, "dvi", "getValue"), 0);
        assertEquals(0f, get(dispatch, "wave", "getValue"), 0);

        assertTrue(core.get(0) instanceof Particle2D);
        // The variance is read from a private field on the target's class to check the XML value
        // reached the particle system.
        Field variance = core.get(0).getTarget().getClass().getDeclaredField("mParticleFloatingSpeedXVariance");
        variance.setAccessible(true);
        assertEquals(0.25f, variance.getFloat(core.get(0).getTarget()), 0);
        assertTrue(core.get(1) instanceof ParticleEmitter);
        assertTrue(core.get(2) instanceof ParticlePoint);
        assertTrue(core.get(3).getTarget() instanceof RippleWaterRectangle);
        assertEquals(200f, get(dispatch, "water", "getAlpha"), 0);

        // the timer's task runs on the GL thread
        dispatch.execFunc("tick", "start", new ParameterObject[0]);
        // This polls up to 200 times, 10 ms apart. Each onStep runs the GL runnables queued
        // through postGLThread, which is where the timer's setX takes effect; the loop stops early
        // once x reads 7.
        for (int i = 0; i < 200 && get(dispatch, "img", "getX") != 7; i++) {
            Thread.sleep(10);
            CEngine.getRenderMessager().onStep();
        }
        // The timer is stopped before the assertion so it posts no more work.
        dispatch.execFunc("tick", "stop", new ParameterObject[0]);
        assertEquals(7f, get(dispatch, "img", "getX"), 0);
    }

    static String call(String method, String args) {
        // Args are script expressions: names like onTouchDown_x read event values, and gClicks
        // reads the global counter.
        return "<CallMethod model=\"rec\" method=\"" + method + "\" args=\"" + args + "\"/>";
    }

    @Test
    public void eventsReachTheScriptsOncePerFrame() throws Exception {
        // A gravity sensor is registered with the shadow SensorManager so the values sent below
        // reach listeners.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
        shadowOf(sensors).addSensor(gravity);
        Theme3DSdk sdk = sdk(null);
        sdk.setTheme3dModel(ThemeFolder.parse(sdk.getScriptEngine(), folder.newFolder(), "<Theme name=\"t\">"
                + "<Script><GlobalVar name=\"gClicks\" type=\"float\" value=\"0\"/></Script>"
                + "<Wallpaper name=\"wp\"><Script>"
                + "<Function action=\"onTouchDown\">" + call("setX", "onTouchDown_x") + "</Function>"
                + "<Function action=\"onTouchMove\">" + call("setY", "onTouchMove_y") + "</Function>"
                + "<Function action=\"onTouchUp\">" + call("setZ", "onTouchUp_x") + "</Function>"
                + "<Function action=\"onClick\"><Command target=\"gClicks\" value=\"gClicks + 1\"/>"
                + call("setRotationX", "onClick_x") + call("setRotationY", "onClick_y") + call("setRotationZ", "gClicks") + "</Function>"
                + "<Function action=\"onIconStartDrag\">" + call("setAlpha", "11") + "</Function>"
                + "<Function action=\"onIconEndDrag\">" + call("setAlpha", "12") + "</Function>"
                + "<Function action=\"onDesktopEffectStart\">" + "<CallMethod model=\"rec\" method=\"setVisible\" args=\"false\" argsType=\"boolean\"/>" + "</Function>"
                + "<Function action=\"onSensorChanged\">" + call("setScaleX", "onSensorChanged_sensorX")
                + call("setScaleY", "onSensorChanged_sensorY") + call("setScaleZ", "onSensorChanged_sensorZ") + "</Function>"
                + "</Script><Image name=\"rec\" width=\"1\" height=\"1\"/></Wallpaper>"
                + "<ElementEffectCore name=\"core\"/></Theme>", null));
        sdk.buildEffect(false);
        FunctionDispatch dispatch = sdk.getScriptEngine().getDispatch();
        ThemeEvent event = sdk.getEvent();
        try {
            // EffectInfoManager holds static state shared across tests; the finally block resets
            // it.
            EffectInfoManager.setTouchDown(10, 20);
            EffectInfoManager.setClickPosition(30, 40);
            EffectInfoManager.isIconDraging(true);
            EffectInfoManager.isEffectRunning(true);
            // Gravity values 1, 2, 3 feed the scale X, Y and Z calls.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(gravity).setValues(new float[] {1, 2, 3}).build());
            // The frame counter is advanced before each delivery; a second onEffectDraw in the
            // same frame delivers nothing.
            CEngine.plusSFrame();
            event.onEffectDraw();
            // From this frame: the touch down sets x to 10, the click sets rotation to 30 and 40,
            // the drag start sets alpha to 11, and the running effect hides rec.
            assertEquals(10f, get(dispatch, "rec", "getX"), 0);
            assertEquals(30f, get(dispatch, "rec", "getRotationX"), 0);
            assertEquals(40f, get(dispatch, "rec", "getRotationY"), 0);
            assertEquals(11f, get(dispatch, "rec", "getAlpha"), 0);
            assertEquals(3f, get(dispatch, "rec", "getScaleZ"), 0);
            assertEquals(2f, get(dispatch, "rec", "getScaleY"), 0);
            assertEquals(1f, get(dispatch, "rec", "getScaleX"), 0);
            assertTrue(event.isIconDraging());
            assertFalse(dispatch.execFunc("rec", "getVisible", new ParameterObject[0]).mBValue);

            // the same frame again delivers nothing
            EffectInfoManager.setClickPosition(50, 60);
            EffectInfoManager.setTouchMove(70, 80);
            // Same frame: the new click and move are not delivered yet, so gClicks stays 1 and y
            // stays 0.
            event.onEffectDraw();
            assertEquals(1f, get(dispatch, "rec", "getRotationZ"), 0);
            assertEquals(0f, get(dispatch, "rec", "getY"), 0);
            // In the next frame the held click raises gClicks to 2 with position 50, and the move
            // sets y to 80.
            CEngine.plusSFrame();
            event.onEffectDraw();
            assertEquals(2f, get(dispatch, "rec", "getRotationZ"), 0);
            assertEquals(50f, get(dispatch, "rec", "getRotationX"), 0);
            assertEquals(80f, get(dispatch, "rec", "getY"), 0);

            // A touch up sets z to 90, and the end of the drag sets alpha to 12.
            EffectInfoManager.setTouchUp(90, 100);
            EffectInfoManager.isIconDraging(false);
            CEngine.plusSFrame();
            event.onEffectDraw();
            assertEquals(90f, get(dispatch, "rec", "getZ"), 0);
            assertEquals(12f, get(dispatch, "rec", "getAlpha"), 0);
        } finally {
            // Static state is cleared and the SDK destroyed even if an assertion failed, so later
            // tests start clean.
            EffectInfoManager.setTouchUp(0, 0);
            EffectInfoManager.isIconDraging(false);
            EffectInfoManager.isEffectRunning(false);
            EffectInfoManager.resetClickEventState();
            sdk.destory();
        }
    }

    @Test
    public void buildsTheTechnologyThemeWithoutAModel() throws Exception {
        Theme3DSdk sdk = sdk(null);
        sdk.setResMap(resources("model_wall", "wall.obj", OBJ, "model_dock", "dock.obj", OBJ, "model_light_ray", "ray.obj", OBJ));
        // True selects the built-in technology theme, which needs no XML, only the three model
        // resources.
        assertTrue(sdk.buildEffect(true));
        assertTrue(sdk.getElementWallpaper() instanceof ThemeTechElementWallpaper);
        assertTrue(sdk.getElementEffectCore() instanceof ThemeTechElementEffectCore);
        List<SceneObject> wallpaper = objects(sdk.getElementWallpaper());
        assertEquals(5, wallpaper.size());
        List<SceneObject> core = objects(sdk.getElementEffectCore());
        // the sphere, its light and the two tails, each once
        assertEquals(4, core.size());
        // Index 1 of the core is a Model.
        assertTrue(core.get(1) instanceof Model);

        // a frame turns the background on its own (the core's light tails draw from client
        // memory, which Robolectric's GL, seeing every attribute, can't stand in for)
        sdk.getElementWallpaper().draw(320, 470, 0f, null);
        // After two draws at 320x470, the fifth wallpaper object has turned 0.4 about z with no
        // script driving it.
        sdk.getElementWallpaper().draw(320, 470, 0f, null);
        assertEquals(0.4f, wallpaper.get(4).rotation().z, 1e-5f);
    }
}
