/*
 * Parses a theme document written into a temporary folder and checks three results of one pass:
 * the model tree, the order of the listener callbacks and the script functions the engine now
 * holds. Every element except Script becomes a model. Its identity reads Tag(name:value), it keeps
 * its attributes as written, and its parent is the enclosing model. Script elements add no model;
 * their functions are registered under the model that contains them. A missing or malformed
 * document makes the parser return null.
 */
package theme_engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import theme_engine.model.Theme3dModel;
import theme_engine.script.ScriptEngine;

@RunWith(RobolectricTestRunner.class)
public class Theme3dModelParserTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Document for the first test. Theme demo holds Wallpaper wp and ElementEffectCore core. wp
     * holds Group g (with Image bg and Sphere ball) and ValueInterpolator fade, followed by a
     * Script. The root Script declares the global gTaps as 3.
     */
    private static final String THEME = ""
            + "<Theme name=\"demo\" version=\"2\">\n"
            + "  <Script><GlobalVar name=\"gTaps\" type=\"float\" value=\"3\"/></Script>\n"
            + "  <Wallpaper name=\"wp\">\n"
            + "    <Group name=\"g\">\n"
            + "      <Image name=\"bg\" width=\"1080\" texture=\"bg_texture\"/>\n"
            + "      <Sphere name=\"ball\" radius=\"300\"/>\n"
            + "    </Group>\n"
            + "    <ValueInterpolator name=\"fade\" speed=\"0.1\" critcal=\"0.01\"/>\n"
            + "    <Script>\n"
            + "      <Function action=\"onClick\">\n"
            + "        <Command target=\"gTaps\" value=\"gTaps + 1\"/>\n"
            + "      </Function>\n"
            + "    </Script>\n"
            + "  </Wallpaper>\n"
            + "  <ElementEffectCore name=\"core\">\n"
            + "    <Script><Function action=\"init\"><Var name=\"angle\" type=\"float\" value=\"5\"/></Function></Script>\n"
            + "  </ElementEffectCore>\n"
            + "</Theme>\n";

    @Test
    public void parsesThemeFolderIntoModelTreeAndRegistersScripts() throws Exception {
        ScriptEngine engine = new ScriptEngine();
        final List<String> events = new ArrayList<String>();
        // The listener appends one token per callback: start and end around the whole parse, and
        // <name when a model begins and name> when it ends, so the list records the nesting.
        Theme3dModel root = ThemeFolder.parse(engine, folder.getRoot(), THEME, new Theme3dModelParser.ParserListener() {
            public void onParseStart() { events.add("start"); }
            public void onParseEnd() { events.add("end"); }
            public void onModelParseStart(Theme3dModel model) { events.add("<" + model.getName()); }
            public void onModelParseEnd(Theme3dModel model) { events.add(model.getName() + ">"); }
        });

        assertEquals("Theme(name:demo)", root.getIdentity());
        assertEquals("2", root.getAttrs().get("version"));
        assertNull(root.getParent());
        Theme3dModel wallpaper = root.getChildren().get(0);
        Theme3dModel core = root.getChildren().get(1);
        assertEquals(2, root.getChildren().size());
        assertEquals("Wallpaper(name:wp)", wallpaper.getIdentity());
        assertEquals("ElementEffectCore(name:core)", core.getIdentity());
        assertSame(root, core.getParent());

        Theme3dModel group = wallpaper.getChildren().get(0);
        Theme3dModel fade = wallpaper.getChildren().get(1);
        assertEquals(2, wallpaper.getChildren().size());
        assertEquals("Group(name:g)", group.getIdentity());
        assertSame(wallpaper, fade.getParent());
        // Attribute keys are stored exactly as spelled in the document, so the lookup uses
        // critcal.
        assertEquals("0.01", fade.getAttrs().get("critcal"));
        Theme3dModel image = group.getChildren().get(0);
        assertEquals("Image(name:bg)", image.getIdentity());
        assertEquals("bg_texture", image.getAttrs().get("texture"));
        assertEquals("bg", image.getAttrs().get("name"));
        assertSame(group, image.getParent());
        assertSame(group, group.getChildren().get(1).getParent());
        assertEquals("Sphere(name:ball)", group.getChildren().get(1).getIdentity());
        // core's only child element is a Script, which yields no model, so its child list is
        // empty.
        assertTrue(core.getChildren().isEmpty());

        // The order is depth-first: each model's end token comes after all of its descendants, and
        // Script elements add no tokens.
        assertEquals("[start, <demo, <wp, <g, <bg, bg>, <ball, ball>, g>, <fade, fade>, wp>, <core, core>, demo>, end]",
                events.toString());

        // The Script after wp's children still belongs to wp; the global is shared.
        assertTrue(engine.hasFunction("wp", "onClick"));
        // Functions are keyed by the owning model's name, so the nested Group g does not get wp's
        // onClick.
        assertFalse(engine.hasFunction("g", "onClick"));
        assertTrue(engine.hasFunction("core", "init"));
        int isolate = engine.newCommandEnvIsolate();
        assertTrue(engine.call(isolate, "wp", "onClick"));
        // gTaps starts at 3 from the root GlobalVar and onClick adds 1, giving 4.
        assertEquals(4f, engine.getReuslt(isolate, "gTaps"), 0f);
    }

    @Test
    public void missingOrBrokenDocumentGivesNull() throws Exception {
        ScriptEngine engine = new ScriptEngine();
        // No theme file has been written under this test's fresh folder, so the parser finds
        // nothing and returns null; a null listener is accepted.
        assertNull(new Theme3dModelParser(engine).parser(folder.getRoot().getPath(), null));
        // A malformed document is a parse error.
        assertNull(ThemeFolder.parse(engine, folder.newFolder(), "<Theme name=\"t\"><Wallpaper name=\"w\"></Theme>", null));
    }
}
