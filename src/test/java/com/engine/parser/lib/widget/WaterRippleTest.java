/*
 * Checks that a touch ripples the water widget's mesh and that the ripple then dies out. The test
 * records every vertex's texture coordinates at rest. It then feeds one touch through the shared
 * EffectInfoManager state and the proxy's effect-draw event. After that it counts how many
 * vertices' UVs differ from rest after successive draws. The touch is released in a finally block,
 * so a failed frame cannot leave the shared touch state held down for later tests.
 */
package com.engine.parser.lib.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cmcm.gl.engine.c3dengine.api.CEngine;
import com.cmcm.gl.engine.c3dengine.primitives.Object3dContainer;
import com.engine.parser.lib.Theme3DProxy;
import com.engine.parser.lib.Theme3DSdk;
import com.engine.parser.lib.theme.EffectInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WaterRippleTest {

    @Test
    public void aTouchRipplesTheWaterUntilItSettles() {
        Theme3DProxy proxy = new Theme3DSdk(RuntimeEnvironment.getApplication(), null).getProxy();
        WaterRipple water = new WaterRipple(proxy);
        water.init("water");
        Object3dContainer surface = water.getTarget();
        int points = surface.points().size();
        // Two floats per vertex: U at i*2 and V at i*2+1, the same layout that changed() indexes.
        float[] rest = new float[points * 2];
        for (int i = 0; i < points; i++) {
            rest[i * 2] = surface.uvs().getU(i);
            rest[i * 2 + 1] = surface.uvs().getV(i);
        }
        water.dispatchDraw();
        // A draw with no touch must move no vertex; otherwise the later counts would include
        // change that has nothing to do with the touch.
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
        // Enough frames for the wave to damp out completely, because the final assertion fails if
        // even one vertex differs from rest.
        for (int i = 0; i < 2000; i++) {
            water.dispatchDraw();
        }
        assertEquals(0, changed(surface, rest));
    }

    /**
     * Counts vertices whose U or V is not exactly equal to its rest value. A vertex that moved in
     * both coordinates is counted once.
     */
    static int changed(Object3dContainer surface, float[] rest) {
        int count = 0;
        for (int i = 0; i < surface.points().size(); i++) {
            if (surface.uvs().getU(i) != rest[i * 2] || surface.uvs().getV(i) != rest[i * 2 + 1]) {
                count++;
            }
        }
        return count;
    }
}
