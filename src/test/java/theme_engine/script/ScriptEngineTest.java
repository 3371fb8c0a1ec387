/*
 * Drives the script engine with functions parsed from small theme documents and with a recording
 * dispatcher registered as rec. The tests cover variables, expressions, branches, calls between
 * functions and dispatchers, and how isolates share state. Each test creates an isolate, runs
 * functions on it with call, and reads results back with getReuslt and containsVar. Globals added
 * with addGlobalParameter are seen by every isolate, while Var and Command results stay in the
 * isolate that ran them.
 */
package theme_engine.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import theme_engine.ThemeFolder;
import theme_engine.script.CommandParser.ParameterObject;

@RunWith(RobolectricTestRunner.class)
public class ScriptEngineTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ScriptEngine engine;
    /**
     * Calls seen by the recorder; a test that loops clears it before each run.
     */
    private final List<String> calls = new ArrayList<String>();

    /** Records each call and its first argument's fields; answers the number of calls so far. */
    private final IFunction recorder = new IFunction() {
        public ParameterObject dispatch(String name, ParameterObject... args) {
            calls.add(name + (args.length == 0 ? "" : "(" + args[0].mFValue + "," + args[0].mBValue + "," + args[0].mSValue + ")"));
            // The recorder answers the running count, so a test can check what a CallMethod target
            // receives. Returning null for void leaves the target unset.
            return "void".equals(name) ? null : new ParameterObject(calls.size());
        }
    };

    @Before
    public void setUp() {
        engine = new ScriptEngine();
        // Each test gets a fresh engine with rec registered before any function runs, so
        // CallMethod with model rec reaches the recorder.
        engine.getDispatch().regiestFunction("rec", recorder);
    }

    private void functions(String model, String xml) throws Exception {
        ThemeFolder.functions(engine, folder.newFolder(), model, xml);
    }

    @Test
    public void runsModelFunctionWithVariablesHelpersCallsAndBranches() throws Exception {
        ThemeFolder.parse(engine, folder.getRoot(), ""
                + "<Theme name=\"demo\"><Script><GlobalVar name=\"gTaps\" type=\"float\" value=\"0\"/></Script>"
                + "<ElementEffectCore name=\"core\"><Script>"
                + "<Function action=\"drawCore\">"
                + "  <Command target=\"angle\" value=\"angle + drawCore_width / 100\"/>"
                + "  <IF judge=\"angle &gt; 360\"/>"
                + "    <Command target=\"angle\" value=\"angle - 360\"/>"
                + "  <ELSEIF judge=\"gTaps &gt;= 10\"/>"
                + "    <CallMethod model=\"rec\" method=\"setVisible\" args=\"false\" argsType=\"boolean\"/>"
                + "  <ELSE/>"
                + "    <CallMethod model=\"rec\" method=\"setVisible\" args=\"true\" argsType=\"boolean\"/>"
                + "  <ENDIF/>"
                + "  <CallMethod model=\"Math\" method=\"abs\" args=\"angle\" target=\"absAngle\"/>"
                + "  <CallMethod model=\"Calculate\" method=\"nextAngle\" args=\"350,10\" target=\"next\"/>"
                + "  <CallFunc action=\"half\" target=\"half\"/>"
                + "</Function>"
                + "<Function action=\"half\"><Command target=\"result\" value=\"angle / 2\"/></Function>"
                + "<Function action=\"init\"><Var name=\"angle\" type=\"float\" value=\"355\"/></Function>"
                + "</Script></ElementEffectCore></Theme>", null);
        int isolate = engine.newCommandEnvIsolate();
        // init declares angle = 355 in the isolate; it must run before drawCore, which reads
        // angle.
        assertTrue(engine.call(isolate, "core", "init"));

        // The parameter stays in the isolate, so the later drawCore calls reuse the width of 1080.
        engine.addParameter(isolate, "drawCore_width", new ParameterObject(1080));
        assertTrue(engine.call(isolate, "core", "drawCore"));
        // 355 + 1080 / 100 = 365.8 exceeds 360, so the IF branch subtracts 360, giving 5.8, and
        // neither setVisible call runs.
        assertEquals(5.8f, engine.getReuslt(isolate, "angle"), 1e-4f);
        assertEquals(5.8f, engine.getReuslt(isolate, "absAngle"), 1e-4f);
        assertEquals(370f, engine.getReuslt(isolate, "next"), 0f);
        // CallFunc copies the callee's result variable into half: 5.8 / 2 = 2.9. result itself is
        // not kept in the isolate, as checked below.
        assertEquals(2.9f, engine.getReuslt(isolate, "half"), 1e-4f);
        assertEquals("[]", calls.toString());

        // This overrides the GlobalVar value 0. angle becomes 5.8 + 10.8 = 16.6, which is not
        // above 360, so the ELSEIF branch records setVisible(false).
        engine.addGlobalParameter("gTaps", new ParameterObject(10));
        engine.call(isolate, "core", "drawCore");
        // With gTaps at 9 the ELSE branch records setVisible(true), and angle reaches 16.6 + 10.8
        // = 27.4. Boolean arguments reach the dispatcher with mFValue 1.0 for true and 0.0 for
        // false.
        engine.addGlobalParameter("gTaps", new ParameterObject(9));
        engine.call(isolate, "core", "drawCore");
        assertEquals("[setVisible(0.0,false,null), setVisible(1.0,true,null)]", calls.toString());
        assertEquals(27.4f, engine.getReuslt(isolate, "angle"), 1e-4f);
        assertTrue(engine.containsVar(isolate, "half"));
        assertFalse(engine.containsVar(isolate, "result"));
    }

    private static String rec(String method) {
        return "<CallMethod model=\"rec\" method=\"" + method + "\"/>";
    }

    @Test
    public void branchesFollowNestedIfElseIfElseBlocks() throws Exception {
        // Each inner IF closes with its own ENDIF, and ELSEIF, ELSE and ENDIF pair with the
        // innermost open IF. The last IF has no ENDIF, so when it holds, its body runs to the end
        // of the function.
        functions("w", "<Function action=\"f\">"
                + "<IF judge=\"x &lt; 0\"/>" + rec("neg")
                + "  <IF judge=\"x &lt; -10\"/>" + rec("veryNeg") + "<ENDIF/>"
                + "<ELSEIF judge=\"x == 0\"/>" + rec("zero")
                + "<ELSEIF judge=\"x &lt; 10\"/>" + rec("small")
                + "  <IF judge=\"x == 5\"/>" + rec("five") + "<ELSE/>" + rec("notFive") + "<ENDIF/>"
                + "<ELSE/>" + rec("big")
                + "<ENDIF/>" + rec("after")
                + "<IF judge=\"x &gt; 100\"/>" + rec("huge") + "<ENDIF/>"
                + "<IF judge=\"x == 7\"/>" + rec("open")
                + "</Function>");
        // One isolate serves all rounds, and addParameter overwrites x each time.
        int isolate = engine.newCommandEnvIsolate();
        // Pairs of x and the expected calls. For example, x = 7 takes the x < 10 branch, fails x
        // == 5, and then also matches the unclosed IF.
        String[] expected = {
                "-20", "[neg, veryNeg, after]",
                "-1", "[neg, after]",
                "0", "[zero, after]",
                "5", "[small, five, after]",
                "7", "[small, notFive, after, open]",
                "50", "[big, after]",
                "200", "[big, after, huge]" };
        for (int i = 0; i < expected.length; i += 2) {
            calls.clear();
            engine.addParameter(isolate, "x", new ParameterObject(Float.parseFloat(expected[i])));
            engine.call(isolate, "w", "f");
            assertEquals("x=" + expected[i], expected[i + 1], calls.toString());
        }
    }

    @Test
    public void expressionsEvaluateAndFailingCommandsAreSkipped() throws Exception {
        functions("w", "<Function action=\"f\">"
                + "<Command target=\"a\" value=\"2 + 3 * 4\"/>"
                + "<Command target=\"b\" value=\"(2 + 3) * 4\"/>"
                + "<Command target=\"c\" value=\"10 - 4 - 3 - a / 7 / 2\"/>"
                + "<Command target=\"d\" value=\"7 % 4 + -2 * -1.5\"/>"
                + "<Command target=\"e\" value=\"1 &lt; 2 &amp;&amp; !(3 == 4) || false\"/>"
                + "<Command target=\"f\" value=\"b &lt;= 19 || 0 != 0 &amp;&amp; true\"/>"
                + "<Command target=\"g\" value=\"1 +\"/>"
                + "<Command target=\"h\" value=\"nope + 1\"/>"
                + "<IF judge=\"nope\"/>" + rec("then") + "<ELSE/>" + rec("else") + "<ENDIF/>"
                + "<CallMethod model=\"rec\" method=\"need\" args=\"1\" argsType=\"float[]\" target=\"n\"/>"
                + "<CallMethod model=\"Math\" method=\"sin\" target=\"s\"/>"
                + "<CallMethod model=\"rec\" method=\"last\" args=\"f\" target=\"l\"/>"
                + "</Function>");
        int isolate = engine.newCommandEnvIsolate();
        assertTrue(engine.call(isolate, "w", "f"));
        // Multiplication binds before addition: 2 + 12 = 14.
        assertEquals(14f, engine.getReuslt(isolate, "a"), 0f);
        assertEquals(20f, engine.getReuslt(isolate, "b"), 0f);
        // Subtraction and division group from the left: 10 - 4 - 3 = 3 and 14 / 7 / 2 = 1, so 3 -
        // 1 = 2.
        assertEquals(2f, engine.getReuslt(isolate, "c"), 0f);
        // 7 % 4 = 3, and unary minus gives -2 * -1.5 = 3, so the sum is 6.
        assertEquals(6f, engine.getReuslt(isolate, "d"), 0f);
        // Comparisons and logic store 1 for true and 0 for false. e is true && true || false,
        // which is 1. For f, 20 <= 19 and 0 != 0 are both false, so f is 0.
        assertEquals(1f, engine.getReuslt(isolate, "e"), 0f);
        assertEquals(0f, engine.getReuslt(isolate, "f"), 0f);
        // A truncated expression (g) and an unknown name (h) leave the target unset instead of
        // stopping the function.
        assertFalse(engine.containsVar(isolate, "g"));
        assertFalse(engine.containsVar(isolate, "h"));
        assertFalse(engine.containsVar(isolate, "s"));
        // The IF on the unknown name nope takes the ELSE branch. The float[] argument reaches the
        // recorder with its scalar fields at 0, false and null. Math.sin without arguments records
        // nothing and sets nothing.
        assertEquals("[else, need(0.0,false,null), last(0.0,false,null)]", calls.toString());
        // last is the third recorded call, so the recorder answers 3. Its argument f carries the
        // value 0.
        assertEquals(3f, engine.getReuslt(isolate, "l"), 0f);
    }

    @Test
    public void globalsAreSharedByIsolatesAndLocalsShadowThem() throws Exception {
        functions("w", "<Function action=\"inc\"><Command target=\"g\" value=\"g + 1\"/></Function>"
                + "<Function action=\"read\"><Command target=\"seen\" value=\"g + late\"/></Function>"
                + "<Function action=\"own\"><Var name=\"g\" type=\"int\" value=\"100\"/>"
                + "<Command target=\"g\" value=\"g + 1\"/></Function>");
        // g exists only as a global, so inc on the first isolate writes 2 back to it.
        engine.addGlobalParameter("g", new ParameterObject(1));
        int first = engine.newCommandEnvIsolate();
        int second = engine.newCommandEnvIsolate();
        engine.call(first, "w", "inc");
        // A global added after the isolates exist is still visible to them, so read on the second
        // isolate sees 2 + 10 = 12.
        engine.addGlobalParameter("late", new ParameterObject(10));
        engine.call(second, "w", "read");
        assertEquals(12f, engine.getReuslt(second, "seen"), 0f);

        // The Var declares a local g = 100 in the second isolate, which shadows the global from
        // then on: own leaves 101 and inc makes 102. The global stays 2, so the first isolate
        // still reads 12.
        engine.call(second, "w", "own");
        engine.call(second, "w", "inc");
        assertEquals(102f, engine.getReuslt(second, "g"), 0f);
        engine.call(first, "w", "read");
        assertEquals(12f, engine.getReuslt(first, "seen"), 0f);
        // containsVar also finds globals.
        assertTrue(engine.containsVar(first, "late"));
    }

    @Test
    public void callsReachFunctionsHelpersAndOwnModel() throws Exception {
        // The model is named rec, like the recorder's dispatcher, so a Method element without a
        // model calls that dispatcher.
        functions("rec", "<Function action=\"f\">"
                + "<Var name=\"x\" type=\"float\" value=\"4\"/>"
                + "<Method method=\"ping\" args=\"hello, x\" argsType=\"string\"/>"
                + "<CallMethod model=\"rec\" method=\"void\" target=\"v\"/>"
                + "<CallMethod model=\"nobody\" method=\"any\" target=\"v\"/>"
                + "<CallFunc model=\"rec\" action=\"square\" target=\"sq\"/>"
                + "<CallFunc action=\"missing\" target=\"m\"/>"
                + "</Function>"
                + "<Function action=\"square\"><Command target=\"result\" value=\"x * x + g\"/>"
                + "<Command target=\"x\" value=\"0\"/></Function>"
                + "<Function action=\"empty\"></Function>");
        engine.addGlobalParameter("g", new ParameterObject(0.5f));
        engine.setDebug(true);
        int isolate = engine.newCommandEnvIsolate();
        assertTrue(engine.call(isolate, "rec", "f"));
        // ping's first argument is the string hello. void is recorded but returns null, so v stays
        // unset. The unknown model nobody records nothing.
        assertEquals("[ping(0.0,false,hello), void]", calls.toString());
        assertFalse(engine.containsVar(isolate, "v"));
        // square reads the caller's x: 4 * 4 + 0.5 = 16.5. Its assignment of 0 to x does not reach
        // the caller, which still holds 4.
        assertEquals(16.5f, engine.getReuslt(isolate, "sq"), 0f);
        assertEquals(4f, engine.getReuslt(isolate, "x"), 0f);
        assertFalse(engine.containsVar(isolate, "m"));
        // The missing function leaves m unset, and getReuslt answers 0 for an absent variable.
        assertEquals(0f, engine.getReuslt(isolate, "m"), 0f);

        // call answers false for a missing function, an unknown model, a function with no
        // commands, an isolate never created and an isolate that was removed.
        assertFalse(engine.call(isolate, "rec", "missing"));
        assertFalse(engine.call(isolate, "nobody", "f"));
        assertFalse(engine.call(isolate, "rec", "empty"));
        assertFalse(engine.call(isolate + 1, "rec", "f"));
        engine.remove(isolate);
        assertFalse(engine.call(isolate, "rec", "f"));
    }

    @Test
    public void nestedCallOnSameIsolateLeavesOuterFunctionRunning() throws Exception {
        functions("w", "<Function action=\"outer\">"
                + "<CallMethod model=\"host\" method=\"dispatchDraw\"/>"
                + "<Command target=\"after\" value=\"inner + 1\"/>"
                + "<Method method=\"own\"/>"
                + "</Function>");
        functions("other", "<Function action=\"onDrawStart\"><Command target=\"inner\" value=\"1\"/>"
                + "<Method method=\"nested\"/></Function>");
        // The isolate handle is held in an array so the anonymous host dispatcher can read it.
        final int[] isolate = { engine.newCommandEnvIsolate() };
        // Registering w and other lets their Method elements without a model reach the recorder.
        engine.getDispatch().regiestFunction("w", recorder);
        engine.getDispatch().regiestFunction("other", recorder);
        // host re-enters the engine on the same isolate while outer is still running.
        engine.getDispatch().regiestFunction("host", new IFunction() {
            public ParameterObject dispatch(String name, ParameterObject... args) {
                engine.call(isolate[0], "other", "onDrawStart");
                return null;
            }
        });
        assertTrue(engine.call(isolate[0], "w", "outer"));
        // The nested call set inner = 1 in the shared isolate, so after is 2. outer then went on
        // to its own Method once the nested call returned.
        assertEquals(2f, engine.getReuslt(isolate[0], "after"), 0f);
        assertEquals("[nested, own]", calls.toString());
    }
}
