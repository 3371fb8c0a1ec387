/*
 * Checks how FrameBufferManager hands GL frame buffers to FrameBufferTargets under a byte budget.
 * A target gets a buffer when it is drawn, the least recently drawn buffers are released once the
 * budget is passed, and an idle buffer of the same size moves to another target. Sizes count 4
 * bytes per pixel.
 */
package com.cmcm.gl.engine.buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.cmcm.gl.engine.c3dengine.api.CEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FrameBufferManagerTest {

    static final int FRAME = 2000000;

    /**
     * Names of the targets whose callback reported a released buffer, in order.
     */
    final List<String> mReleased = new ArrayList<String>();

    FrameBufferTarget target(final String name, int width, int height) {
        FrameBufferTarget target = new FrameBufferTarget();
        target.init(width, height);
        target.setCallback(new FrameBufferTarget.Callback() {
            @Override
            public void onBufferReleased() {
                mReleased.add(name);
            }
        });
        return target;
    }

    /**
     * Stamps the draw with a frame number through CEngine, then runs both prepare steps in order.
     */
    static void draw(int frame, FrameBufferTarget target) {
        CEngine.setSFrame(frame);
        target.prepareBufferStart();
        target.prepareBuffer();
    }

    @Test
    public void targetsGetBuffersTakeIdleOnesAndTheOldestGoOverBudget() {
        // buffers of a renderer that went away with its GL context, then the next renderer
        FrameBufferManager.init();
        // init is called again after this draw so the next part starts from a fresh manager; any
        // release of the old target is cleared from the list.
        draw(FRAME - 1, target("old", 16, 16));
        FrameBufferManager.init();
        mReleased.clear();
        // two full 8 x 16 screens: 1024 bytes
        FrameBufferManager.updateSize(8, 16);
        try {
            FrameBufferTarget a = target("a", 8, 8);
            FrameBufferTarget b = target("b", 8, 16);
            FrameBufferTarget c = target("c", 16, 8);
            FrameBufferTarget d = target("d", 16, 16);
            draw(FRAME, a);
            FrameBufferElement element = a.getFrameBuffer();
            // GL never names a created object 0, so both ids show that real objects exist.
            assertNotEquals(0, element.getFrameBufferId());
            assertNotEquals(0, element.getTextureId());
            // 8 x 8 pixels at 4 bytes each is 256.
            assertEquals(256, element.size());
            draw(FRAME + 1, b);
            draw(FRAME + 2, c);
            // 256 + 512 + 512 = 1280 passes 1024, so a, drawn first, is released, leaving 1024.
            assertEquals(Arrays.asList("a"), mReleased);
            assertNull(a.getFrameBuffer());

            // 2048 bytes: b and c, the least recently drawn, make room for d
            draw(FRAME + 3, d);
            assertEquals(Arrays.asList("a", "b", "c"), mReleased);
            assertNull(c.getFrameBuffer());
            assertNotNull(d.getFrameBuffer());

            // a buffer of the same size not drawn this frame is handed over
            FrameBufferElement shared = d.getFrameBuffer();
            FrameBufferTarget e = target("e", 16, 16);
            draw(FRAME + 4, e);
            assertSame(shared, e.getFrameBuffer());
            assertNull(d.getFrameBuffer());
            assertEquals("d", mReleased.get(3));
        } finally {
            // updateSize changed the static budget, so it is restored for later tests even if an
            // assertion fails.
            FrameBufferManager.MAX_CACHE_RAM_SIZE = FrameBufferManager.MAX_CACHE_DEFAULT_RAM_SIZE;
        }
    }
}
