package com.engine.parser.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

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

import java.io.File;
import java.lang.reflect.Field;

import theme_engine.script.CommandParser.ParameterObject;
import theme_engine.script.FunctionDispatch;

@RunWith(RobolectricTestRunner.class)
public class ThemeManagerTest {

    static final File SAMPLE = new File("src/main/assets/theme_sample");

    static Theme3DSdk sdk(ThemeManager manager) throws Exception {
        Field field = ThemeManager.class.getDeclaredField("mTheme3DSdk");
        field.setAccessible(true);
        return (Theme3DSdk) field.get(manager);
    }

    static float alpha(FunctionDispatch dispatch, String name) {
        return dispatch.execFunc(name, "getAlpha", new ParameterObject[0]).mFValue;
    }

    static void frame(ThemeManager manager) {
        CEngine.plusSFrame();
        CEngine.getRenderMessager().onStep();
        manager.prepare(null);
        manager.draw(320, 470);
    }

    @After
    public void tearDown() {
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
        assertEquals(128f, alpha(dispatch, "halo"), 0);
        // the touch reaches the wallpaper after the frame's draws; the core sees it next frame
        EffectInfoManager.setTouchDown(10, 20);
        frame(manager);
        frame(manager);
        assertEquals(255f, alpha(dispatch, "halo"), 0);
        EffectInfoManager.setTouchUp(10, 20);
        frame(manager);
        frame(manager);
        assertEquals(128f, alpha(dispatch, "halo"), 0);

        // the background asked for its first picture: decoded on the work thread, then uploaded
        String blue = new File(SAMPLE, "theme/live_images/sample_blue.png").getAbsolutePath();
        O3DTexture picture = TransformFactory.getInstance().getCurTexture(null, blue);
        for (int i = 0; i < 200 && picture.getTexture().getId() == 0; i++) {
            Thread.sleep(10);
            frame(manager);
        }
        assertNotEquals(0, picture.getTexture().getId());

        manager.destory();
        assertNull(manager.getConfig());
        assertNull(dispatch.execFunc("halo", "getAlpha", new ParameterObject[0]));
        frame(manager);
    }
}
