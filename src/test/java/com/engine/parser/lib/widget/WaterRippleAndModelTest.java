package com.engine.parser.lib.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cmcm.gl.engine.c3dengine.api.CEngine;
import com.cmcm.gl.engine.c3dengine.parser.ColladaParserTest;
import com.cmcm.gl.engine.c3dengine.primitives.Object3dContainer;
import com.cmcm.gl.engine.matrix.MatrixStack;
import com.engine.parser.lib.Theme3DProxy;
import com.engine.parser.lib.Theme3DSdk;
import com.engine.parser.lib.Theme3DSdkTest;
import com.engine.parser.lib.theme.EffectInfoManager;
import com.engine.parser.lib.theme.ThemeCMTTagInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class WaterRippleAndModelTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aTouchRipplesTheWaterUntilItSettles() {
        Theme3DProxy proxy = new Theme3DSdk(RuntimeEnvironment.getApplication(), null).getProxy();
        WaterRipple water = new WaterRipple(proxy);
        water.init("water");
        Object3dContainer surface = water.getTarget();
        int points = surface.points().size();
        float[] rest = new float[points * 2];
        for (int i = 0; i < points; i++) {
            rest[i * 2] = surface.uvs().getU(i);
            rest[i * 2 + 1] = surface.uvs().getV(i);
        }
        water.dispatchDraw();
        assertEquals(0, changed(surface, rest));

        // a touch in the middle of the 320x470 screen, delivered on the next frame
        try {
            EffectInfoManager.setTouchDown(160, 235);
            CEngine.plusSFrame();
            proxy.getEvent().onEffectDraw();
        } finally {
            EffectInfoManager.setTouchUp(160, 235);
        }
        water.dispatchDraw();
        int first = changed(surface, rest);
        water.dispatchDraw();
        water.dispatchDraw();
        // the wave spreads, then dies out and the picture is still again
        int spread = changed(surface, rest);
        assertEquals(8, first); // the four neighbours move, tilting the eight around them
        assertTrue(spread > first);
        for (int i = 0; i < 2000; i++) {
            water.dispatchDraw();
        }
        assertEquals(0, changed(surface, rest));
    }

    static int changed(Object3dContainer surface, float[] rest) {
        int count = 0;
        for (int i = 0; i < surface.points().size(); i++) {
            if (surface.uvs().getU(i) != rest[i * 2] || surface.uvs().getV(i) != rest[i * 2 + 1]) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void modelsLoadTheirMeshesAndTheDaeReplaysItsFrames() throws Exception {
        File theme = folder.newFolder("theme");
        Files.write(new File(theme, "cube.obj").toPath(), Theme3DSdkTest.OBJ.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(theme, "anim.dae").toPath(), ColladaParserTest.DAE.getBytes(StandardCharsets.UTF_8));
        HashMap<String, Object> files = new HashMap<String, Object>();
        files.put("cube", new ThemeCMTTagInfo(folder.getRoot().getPath(), "cube", "cube.obj"));
        files.put("anim", new ThemeCMTTagInfo(folder.getRoot().getPath(), "anim", "anim.dae"));
        Theme3DSdk sdk = new Theme3DSdk(RuntimeEnvironment.getApplication(), null);
        sdk.setResMap(files);

        Model cube = new Model(sdk.getProxy(), "cube");
        assertEquals(9, cube.getTarget().points().size());
        assertEquals(3, cube.getTarget().faces().size());

        ModelDAE animated = new ModelDAE(sdk.getProxy(), "anim", "spin");
        assertEquals(9, animated.getTarget().points().size());
        float[] x = new float[3];
        for (int frame = 0; frame < 3; frame++) {
            MatrixStack.init();
            animated.dispatchDraw();
            x[frame] = animated.getTarget().getAABBMatrix()[12];
        }
        // frame 0 in place, frame 1 moved 5 along x, and the last frame is held
        assertEquals(0f, x[0], 0);
        assertEquals(5f, x[1], 0);
        assertEquals(5f, x[2], 0);
    }
}
