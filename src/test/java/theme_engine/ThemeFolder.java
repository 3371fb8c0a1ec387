/*
 * Writes the given XML as theme/launcher_theme_3d_model.xml under a directory and runs the real
 * parser on that directory, so tests use the same file lookup as the app. functions wraps Function
 * elements in a Theme and a Script named after a model, so the engine registers them under that
 * name.
 */
package theme_engine;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import theme_engine.model.Theme3dModel;
import theme_engine.script.ScriptEngine;

/** Test helper: a theme folder holding one launcher_theme_3d_model.xml, parsed as the app does. */
public final class ThemeFolder {

    private ThemeFolder() {
    }

    public static Theme3dModel parse(ScriptEngine engine, File dir, String xml,
            Theme3dModelParser.ParserListener listener) throws IOException {
        File theme = new File(dir, "theme");
        theme.mkdirs();
        // Files.write truncates an existing file, so parsing into the same directory again
        // replaces the earlier document.
        Files.write(new File(theme, "launcher_theme_3d_model.xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
        return new Theme3dModelParser(engine).parser(dir.getPath(), listener);
    }

    /** Parses the Functions given under one model named model; the engine gets them. */
    public static void functions(ScriptEngine engine, File dir, String model, String functions) throws IOException {
        parse(engine, dir, "<Theme name=\"" + model + "\"><Script>" + functions + "</Script></Theme>", null);
    }
}
