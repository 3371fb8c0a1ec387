/*
 * Runs a script that calls ThemeCommonUtils helpers through the engine and checks the values
 * stored in the isolate. These are the first digit of the current time, a zero for an index past
 * the digits, and a screen point converted against a 1080x1920 canvas.
 */
package theme_engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.cmcm.gl.engine.c3dengine.core.CanvasInfo;

import theme_engine.script.ScriptEngine;

@RunWith(RobolectricTestRunner.class)
public class ThemeCommonUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Gives the expected first digit of the hour: the tens digit from 10 upward and the hour
     * itself below that, so 14 gives 1 and 7 gives 7.
     */
    private static int firstTimeDigit() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return hour >= 10 ? hour / 10 : hour;
    }

    @Test
    public void scriptIndexesTimeDigitsAndConvertsScreenPoints() throws Exception {
        // Sets the canvas size that the coordinate conversion reads, so it must come before the
        // call.
        CanvasInfo.size(1080, 1920);
        ScriptEngine engine = new ScriptEngine();
        ThemeFolder.functions(engine, folder.getRoot(), "s", "<Function action=\"f\">"
                + "<CallMethod model=\"ThemeCommonUtils\" method=\"getTimeArray\" target=\"digits\"/>"
                + "<CallMethod model=\"ThemeCommonUtils\" method=\"getFloatFromArray\" args=\"digits,0\" target=\"first\"/>"
                + "<CallMethod model=\"ThemeCommonUtils\" method=\"getFloatFromArray\" args=\"digits,6\" target=\"outside\"/>"
                + "<CallMethod model=\"ThemeCommonUtils\" method=\"conversionCoordinatesSG\" args=\"100,60\" target=\"point\"/>"
                + "<CallMethod model=\"ThemeCommonUtils\" method=\"getFloatFromArray\" args=\"point,0\" target=\"x\"/>"
                + "<CallMethod model=\"ThemeCommonUtils\" method=\"getFloatFromArray\" args=\"point,1\" target=\"y\"/>"
                + "</Function>");
        int isolate = engine.newCommandEnvIsolate();
        // The hour is sampled before and after the call, so the check still passes if the hour
        // changes while the function runs.
        int before = firstTimeDigit();
        engine.call(isolate, "s", "f");
        int after = firstTimeDigit();

        assertTrue(engine.containsVar(isolate, "first"));
        float first = engine.getReuslt(isolate, "first");
        assertTrue("first digit " + first, first == before || first == after);
        // Index 6 yields 0, and the calls after it still run.
        assertEquals(0f, engine.getReuslt(isolate, "outside"), 0f);
        // The conversion moves the origin to the canvas centre with y pointing up: x = 100 - 1080
        // / 2 = -440 and y = 1920 / 2 - 60 = 900.
        assertEquals(-440f, engine.getReuslt(isolate, "x"), 0f);
        assertEquals(900f, engine.getReuslt(isolate, "y"), 0f);
    }
}
