/*
 * Checks how a blur effect turns a frame buffer's texture into a chain of shrinking, blurred key
 * frames. For each blur level it picks two neighbouring frames to cross-fade and sets a shadow
 * strength. The spirit's private state is read by reflection. The engine's renderer and surface
 * must be set up first, so that frame buffers can be made.
 */
package com.cmcm.gl.engine.effect.blur;

import static org.junit.Assert.assertEquals;

import com.cmcm.gl.engine.Engine;
import com.cmcm.gl.engine.buffer.FrameBufferTarget;
import com.cmcm.gl.engine.c3dengine.core.CanvasInfo;
import com.cmcm.gl.engine.renderer.GLRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BlurSpiritTest {

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        Field field = BlurSpirit.class.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    static void assertMix(BlurRectangle rectangle, int texture0, int texture1, float lerp, int shadow) {
        assertEquals(texture0, rectangle.texture0);
        assertEquals(texture1, rectangle.texture1);
        assertEquals(lerp, rectangle.lerp, 1e-5f);
        assertEquals(shadow, rectangle.shadowAlpha);
    }

    @Test
    public void blurCrossFadesKeyFramesOfShrinkingSize() throws Exception {
        GLRenderer renderer = Engine.init(RuntimeEnvironment.getApplication(), false).getRenderer();
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 400, 800);
        FrameBufferTarget target = new FrameBufferTarget();
        target.init(200, 100);
        target.prepareBufferStart();
        // Starting and then preparing the target gives it a frame buffer, whose texture is the
        // source of the blur.
        target.prepareBuffer();
        int source = target.getFrameBuffer().getTextureId();

        // The spirit comes from a pool and is handed back with release at the end.
        BlurSpirit spirit = BlurSpirit.acquire();
        spirit.setFrameBufferTarget(target);
        spirit.onFrameBufferChanged();
        spirit.blur(0.6f);
        List<BlurObject> frames = field(spirit, "mBlurObject");
        BlurRectangle rectangle = field(spirit, "mBlurRectangle");

        // four key frames, each smaller and blurred from the one before
        float blur = 20 / 4f * CanvasInfo.XHD_SCALE;
        assertEquals(4, frames.size());
        for (int i = 0; i < 4; i++) {
            // Each key frame's size is the source size divided by the blur and by its position;
            // the int casts truncate.
            assertEquals((int) (200 / blur / (i + 1)), frames.get(i).getFrameBufferElement().width());
            assertEquals((int) (100 / blur / (i + 1)), frames.get(i).getFrameBufferElement().height());
        }
        // 0.6 is 40 % into the third quarter: key frames 1 and 2 mixed, shadow grows with it
        assertMix(rectangle, frames.get(1).getTextureId(), frames.get(2).getTextureId(), 0.4f, 72);
        // 0.1 lies 40 % into the first quarter, so the source texture is mixed with key frame 0.
        // The shadow is 0.1 × 120 = 12, just as 0.6 gave 72 above.
        spirit.blur(0.1f);
        assertMix(rectangle, source, frames.get(0).getTextureId(), 0.4f, 12);
        // Level 1 is the end of the last quarter: frames 2 and 3 are fully mixed and the shadow
        // reaches its full 120.
        spirit.blur(1);
        assertMix(rectangle, frames.get(2).getTextureId(), frames.get(3).getTextureId(), 1, 120);

        // the same buffer again keeps the key frames
        List<BlurObject> kept = new ArrayList<BlurObject>(frames);
        spirit.onFrameBufferChanged();
        spirit.blur(0.5f);
        assertEquals(kept, frames);

        // a buffer taken away drops them
        target.releaseAndDeleteBuffer();
        // Releasing the buffer reaches the spirit, which empties its live list and sets its level
        // back to 0.
        assertEquals(0, frames.size());
        assertEquals(0, spirit.getBlurLevel(), 0f);
        BlurSpirit.release(spirit);
    }
}
