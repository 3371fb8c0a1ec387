/*
 * Runs the Java helpers a theme script calls by name through a real ScriptEngine. The helpers are
 * the interpolators, registered as named models, and the Calculate, SensorConverter,
 * ThemeCommonUtils, TimeDate and Product helpers. Each test loads XML script text through
 * ThemeFolder into the engine. run() then executes one named action in the test's isolate and
 * reads a float variable back. setUp makes a fresh engine and isolate for each test, so script
 * variables never carry over between tests.
 */
package com.engine.parser.lib.utils;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import theme_engine.ThemeFolder;
import theme_engine.model.Theme3dModel;
import theme_engine.script.ScriptEngine;

/** The Java helpers a theme script calls by name, run through the script engine. */
@RunWith(RobolectricTestRunner.class)
public class ScriptHelpersTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ScriptEngine engine;
    /**
     * The id from newCommandEnvIsolate; every call and result read must pass this same id to see
     * the same variables.
     */
    private int isolate;

    @Before
    public void setUp() {
        engine = new ScriptEngine();
        isolate = engine.newCommandEnvIsolate();
    }

    /**
     * Runs the action in script "s", the name the theme and functions text below declare, then
     * returns the named variable as a float.
     */
    private float run(String action, String result) {
        engine.call(isolate, "s", action);
        return engine.getReuslt(isolate, result);
    }

    /**
     * Builds one CallMethod element; a null args or target leaves that attribute out.
     */
    private static String call(String model, String method, String args, String target) {
        return "<CallMethod model=\"" + model + "\" method=\"" + method + "\""
                + (args == null ? "" : " args=\"" + args + "\"") + (target == null ? "" : " target=\"" + target + "\"") + "/>";
    }

    @Test
    public void interpolatorsStepTowardTheirTargets() throws Exception {
        // The three interpolator models must come first and in this order, because registration
        // below picks them by child index 0, 1 and 2.
        Theme3dModel root = ThemeFolder.parse(engine, folder.getRoot(), "<Theme name=\"s\">"
                + "<ValueInterpolator name=\"v\" speed=\"0.5\" critcal=\"0.1\"/>"
                + "<DValueInterpolator name=\"d\" speed=\"1\" limitRange=\"-5,5\"/>"
                + "<WaveInterpolator name=\"w\" frequency=\"200\" amplitude=\"2\" reverse=\"false\"/>"
                + "<Script>"
                + "<Function action=\"init\">" + call("v", "setTargetValue", "1", null)
                + call("d", "setTargetValue", "10", null) + call("d", "setTargetValue", "22", null) + "</Function>"
                + "<Function action=\"tick\">" + call("v", "step", null, null) + call("v", "getValue", null, "value")
                + call("w", "step", null, null) + call("w", "getValue", null, "wave") + "</Function>"
                + "<Function action=\"drag\">" + call("d", "step", null, null) + call("d", "getValue", null, "drag")
                + call("d", "setTargetValue", "16", null) + "</Function>"
                + "<Function action=\"reverse\"><CallMethod model=\"w\" method=\"setReverse\" args=\"true\" argsType=\"boolean\"/></Function>"
                + "</Script></Theme>", null);
        // As Theme3DProxy does for each interpolator model.
        engine.getDispatch().regiestFunction("v", ValueInterpolator.parseAttrFromModel(new ValueInterpolator(), root.getChildren().get(0)));
        engine.getDispatch().regiestFunction("d", DValueInterpolator.parseAttrFromModel(new DValueInterpolator(), root.getChildren().get(1)));
        engine.getDispatch().regiestFunction("w", WaveInterpolator.parseAttrFromModel(new WaveInterpolator(), root.getChildren().get(2)));
        // init sets v's target to 1 and gives d the targets 10 then 22 before any step.
        run("init", "value");

        // v starts at 0 and covers half the remaining gap per step: 0.5, 0.75, 0.875. The fourth
        // step would reach 0.9375, leaving 0.0625, under critcal 0.1, so it lands exactly on 1 and
        // stays there.
        float[] values = { 0.5f, 0.75f, 0.875f, 1f, 1f };
        for (float expected : values) {
            assertEquals(expected, run("tick", "value"), 0f);
        }
        // 30 degrees a step from 0; the fifth step above was at 120 degrees.
        assertEquals(2 * (float) Math.sin(Math.toRadians(120)), engine.getReuslt(isolate, "wave"), 1e-5f);
        for (int i = 0; i < 5; i++) {
            run("tick", "wave");
        }
        assertEquals(2f, engine.getReuslt(isolate, "wave"), 1e-5f);
        // The boolean reaches setReverse through argsType; after it the next wave value comes out
        // negative.
        run("reverse", "wave");
        assertEquals(-2 * (float) Math.sin(Math.toRadians(60)), run("tick", "wave"), 1e-5f);

        // The first target is the baseline; 22 is clamped to 5 and drags the baseline to 17.
        assertEquals(5f, run("drag", "drag"), 0f);
        // The second drag steps toward 16 against the baseline 17, giving 16 - 17 = -1 at speed 1.
        assertEquals(-1f, run("drag", "drag"), 0f);
    }

    @Test
    public void calculateSensorConverterTimeDateAndProductAnswerScripts() throws Exception {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // The % 24 keeps hours in 0..23. At 22h, later is "0,0,1,0", a window that excludes now,
        // and aroundMidnight is "0,0,23,0", which wraps past midnight and contains now.
        String later = ((hour + 2) % 24) + ",0," + ((hour + 3) % 24) + ",0";
        String aroundMidnight = ((hour + 2) % 24) + ",0," + ((hour + 1) % 24) + ",0";
        // Puts one function f into script "s"; all results are written to variables in a single
        // run and read afterwards.
        ThemeFolder.functions(engine, folder.getRoot(), "s", "<Function action=\"f\">"
                + call("Calculate", "nextAngle", "350,10", "a1") + call("Calculate", "nextAngle", "10,350", "a2")
                + call("Calculate", "nextAngle", "0,180", "a3") + call("Calculate", "nextAngle", "720,10", "a4")
                + "<Var name=\"flat\" type=\"float[]\" value=\"0,0,0\"/>"
                + "<Var name=\"upright\" type=\"float[]\" value=\"0.70710677,0,0\"/>"
                + "<Var name=\"matrix\" type=\"float[]\" value=\"0,0,0,0,0,0,0,0,0\"/>"
                + call("SensorConverter", "covertRotationVector", "flat", "angles")
                + call("ThemeCommonUtils", "getFloatFromArray", "angles,0", "flatPitch")
                + call("SensorConverter", "covertRotationVector", "upright", "angles")
                + call("ThemeCommonUtils", "getFloatFromArray", "angles,0", "uprightPitch")
                + call("SensorConverter", "getRotationMatrixFromVector", "matrix,upright", null)
                + call("ThemeCommonUtils", "getFloatFromArray", "matrix,5", "m5")
                + call("ThemeCommonUtils", "getFloatFromArray", "matrix,7", "m7")
                + call("TimeDate", "isCurrentInTimeScope", "0,0,23,59", "allDay")
                + call("TimeDate", "isCurrentInTimeScope", later, "later")
                + call("TimeDate", "isCurrentInTimeScope", aroundMidnight, "wrapped")
                + call("Product", "getProductId", null, "product")
                + "</Function>");
        // The product is switched only for this run and restored in finally, so other tests still
        // see the launcher product.
        Product.setProduct(Product.PRODUCT_LIVE_WALLPAPER);
        try {
            run("f", "a1");
        } finally {
            Product.setProduct(Product.PRODUCT_LAUNCHER);
        }
        // nextAngle(from, to) returns to moved by whole turns to lie nearest from: 350,10 gives
        // 370 and 10,350 gives -10. 0,180 settles the tie at -180, and 720,10 gives 730.
        assertEquals(370f, engine.getReuslt(isolate, "a1"), 0f);
        assertEquals(-10f, engine.getReuslt(isolate, "a2"), 0f);
        assertEquals(-180f, engine.getReuslt(isolate, "a3"), 0f);
        assertEquals(730f, engine.getReuslt(isolate, "a4"), 0f);
        // Pitch first: the X/Z remap reads a phone lying flat as tilted by 90 degrees.
        assertEquals(90f, Math.abs(engine.getReuslt(isolate, "flatPitch")), 1e-3f);
        // 0.70710677 is sin 45°, so this vector is a 90 degree turn about X; the remap reads it as
        // pitch 0.
        assertEquals(0f, engine.getReuslt(isolate, "uprightPitch"), 1e-3f);
        // 90 degrees about X: the rotation matrix is filled into the script's array.
        assertEquals(-1f, engine.getReuslt(isolate, "m5"), 1e-5f);
        assertEquals(1f, engine.getReuslt(isolate, "m7"), 1e-5f);
        // Boolean results come back as 1 or 0; product reads the value set above.
        assertEquals(1f, engine.getReuslt(isolate, "allDay"), 0f);
        assertEquals(0f, engine.getReuslt(isolate, "later"), 0f);
        assertEquals(1f, engine.getReuslt(isolate, "wrapped"), 0f);
        assertEquals(1f, engine.getReuslt(isolate, "product"), 0f);
    }
}
