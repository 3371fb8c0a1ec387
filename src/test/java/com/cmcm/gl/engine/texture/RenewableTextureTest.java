/*
 * Drives RenewableTexture through simulated renderer frames to check that a texture uploads once
 * while it keeps being drawn, that the pool frees the least recently drawn textures once the
 * budget is reached, and that a freed texture is rebuilt when drawn again. Each frame sets the
 * frame number, runs the frame-time step, prepares the drawn textures and then collects, so a
 * texture drawn in the current frame is marked as used before gc looks at it.
 */
package com.cmcm.gl.engine.texture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;

import com.cmcm.gl.engine.c3dengine.api.CEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RenewableTextureTest {

    /**
     * Base frame number; each call of frame passes the next one, so every simulated frame is new.
     */
    static final int FRAME = 1000000;

    /**
     * One frame as O3DRenderer runs it: frame time, prepare of what is drawn, then the GC.
     */
    static void frame(int frame, RenewableTexture... drawn) {
        CEngine.setSFrame(frame);
        RenewableTexture.doFrameTime();
        for (RenewableTexture texture : drawn) {
            texture.prepareTextureStart();
            texture.prepareTexture();
            texture.prepareTextureEnd();
        }
        // gc runs last, after this frame's textures are prepared, so they count as recently used.
        RenewableTexture.gc();
    }

    static Bitmap half() {
        // 512 KB at four bytes a pixel
        return Bitmap.createBitmap(512, 256, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void texturesUploadOnceAndTheLeastRecentlyUsedGoOverBudget() {
        RenewableTexture.init();
        // Budget of 2 and floor of 1 in the unit getTextureCacheMemoryByte reports, where one
        // half() texture counts 0.5.
        RenewableTexture.setMaxAndMinPoolSize(2, 1);
        try {
            final int[] events = new int[2];
            BitmapTexture first = new BitmapTexture(half()) {
                @Override
                public void onTextureChanged() {
                    events[0]++;
                }
            };
            O3DTexture second = new O3DTexture(new O3DTexture.BitmapCreater() {
                @Override
                public Bitmap create() {
                    events[1]++;
                    return half();
                }
            });

            frame(FRAME, first);
            int id = first.getID();
            assertNotEquals(0, id);
            frame(FRAME + 1, first);
            frame(FRAME + 2, first);
            // onTextureChanged never fired over three frames, so the bitmap was uploaded once and
            // kept.
            assertEquals(0, events[0]);
            assertEquals(id, first.getID());
            // One 512 KB texture is 0.5 in this unit.
            assertEquals(0.5f, RenewableTexture.getTextureCacheMemoryByte(), 0.001f);

            frame(FRAME + 3, second);
            frame(FRAME + 4, second);
            // The creator ran once across two frames, so a texture still in the pool is not
            // rebuilt.
            assertEquals(1, events[1]);
            BitmapTexture third = new BitmapTexture(half());
            BitmapTexture fourth = new BitmapTexture(half());
            frame(FRAME + 5, third);
            // 2 MB reached: the oldest go until 1 MB is left, the one drawn now stays
            frame(FRAME + 6, fourth);
            // first (last drawn in frame 2) and second (frame 4) were the oldest, so they were
            // freed to bring 2 down to 1.
            assertEquals(0, first.getID());
            assertEquals(0, second.getID());
            assertNotEquals(0, third.getID());
            assertNotEquals(0, fourth.getID());
            // third and fourth remain: 2 x 0.5 = 1.
            assertEquals(1f, RenewableTexture.getTextureCacheMemoryByte(), 0.001f);

            // a deleted texture is built again when it is next drawn
            frame(FRAME + 7, second);
            assertNotEquals(0, second.getID());
            // The creator ran a second time, so rebuilding calls it again for a new bitmap.
            assertEquals(2, events[1]);
            // third, fourth and the rebuilt second: 3 x 0.5 = 1.5.
            assertEquals(1.5f, RenewableTexture.getTextureCacheMemoryByte(), 0.001f);
        } finally {
            // Pool sizes are static, so the sizes the other tests expect are put back even if an
            // assertion fails.
            RenewableTexture.setMaxAndMinPoolSize(23, 10);
        }
    }
}
