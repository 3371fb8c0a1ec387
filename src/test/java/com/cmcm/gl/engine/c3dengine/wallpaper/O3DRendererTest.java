/*
 * Checks the renderer that draws an activity engine's 3D content. AEngine wraps the content in a
 * root container, and O3DRenderer is then driven through the GL callbacks the way a GL thread
 * would drive it. The test reads back the draw order, the texture uploads, the matrices and the
 * alpha composed on the shared MatrixStack. A second test checks that onSurfaceCreated records the
 * calling thread, so that textures can be built at once on that thread.
 */
package com.cmcm.gl.engine.c3dengine.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.opengl.Matrix;

import com.cmcm.gl.engine.c3dengine.api.AEngine;
import com.cmcm.gl.engine.c3dengine.api.CEngine;
import com.cmcm.gl.engine.c3dengine.core.CanvasInfo;
import com.cmcm.gl.engine.c3dengine.primitives.Object3d;
import com.cmcm.gl.engine.c3dengine.primitives.Object3dContainer;
import com.cmcm.gl.engine.c3dengine.primitives.Object3dRootContainer;
import com.cmcm.gl.engine.c3dengine.primitives.Rectangle;
import com.cmcm.gl.engine.matrix.MatrixStack;
import com.cmcm.gl.engine.renderer.GLRenderer;
import com.cmcm.gl.engine.texture.BitmapTexture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class O3DRendererTest {

    /**
     * A rectangle that notes when it is drawn.
     */
    static class NamedRectangle extends Rectangle {
        /**
         * A log shared by both rectangles, so the order of entries is the order in which they were
         * drawn.
         */
        final List<String> drawn;

        NamedRectangle(String name, List<String> drawn) {
            super(20, 20);
            name(name);
            this.drawn = drawn;
        }

        @Override
        public void onDrawStart() {
            drawn.add(name());
        }
    }

    /**
     * Screen-centred pixels of the point, as calTouchCollision measures them.
     */
    static float[] project(float[] mvp, float x, float y, float z) {
        float[] out = new float[4];
        Matrix.multiplyMV(out, 0, mvp, 0, new float[] {x, y, z, 1}, 0);
        // Divides by w to get normalised device coordinates, then scales by half of the 1080×1920
        // surface, so that ±1 becomes ±540 in x and ±960 in y.
        return new float[] {out[0] / out[3] * 540, out[1] / out[3] * 960};
    }

    @Test
    public void drawsTheActivityEnginesContentThroughTheCamera() {
        AEngine engine = new AEngine(RuntimeEnvironment.getApplication());
        List<String> drawn = new ArrayList<String>();
        Object3dContainer scene = new Object3dContainer();
        scene.position().x = 100;
        NamedRectangle first = new NamedRectangle("first", drawn);
        first.position().y = 50;
        first.rotation().z = 90;
        NamedRectangle second = new NamedRectangle("second", drawn);
        scene.addChild(first);
        scene.addChild(second);

        Object3d previous = new Object3dContainer();
        engine.setContentObject3d(previous);
        // Setting a second content replaces the first, which must be detached from the root, as
        // the check on previous.parent() shows.
        engine.setContentObject3d(scene);
        assertNull(previous.parent());
        Object3dRootContainer root = (Object3dRootContainer) scene.parent();
        assertEquals(Arrays.asList(scene), root.children());

        // the renderer AEngine hands to its surface, driven as the GL thread drives it in a new
        // process
        CanvasInfo.size(0, 0);
        O3DRenderer renderer = new O3DRenderer(engine);
        renderer.setContentObject3d(root);
        // only the root is prepared by the renderer; textures deeper down are reached through it
        first.texture(new BitmapTexture(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1080, 1920);
        // The frame counter is global and may have been advanced by other tests, so only its
        // change is checked.
        int frame = CEngine.getSFrame();
        renderer.onDrawFrame(null);

        assertEquals(frame + 1, CEngine.getSFrame());
        assertEquals(Arrays.asList("first", "second"), drawn);
        assertNotEquals(0, first.texture().getId());
        // at z 0 a world unit is a screen pixel: the top right corner is (540, 960)
        float[] corner = project(MatrixStack.rGLViewVPMatrix, 540, 960, 0);
        assertEquals(540, corner[0], 0.01f);
        assertEquals(960, corner[1], 0.01f);
        // (10, 0) turned to (0, 10), lifted by the child's 50, moved by the parent's 100
        float[] point = project(first.getAABBMatrix(), 10, 0, 0);
        assertEquals(100, point[0], 0.01f);
        assertEquals(60, point[1], 0.01f);
        // the next sibling starts again from the parent's transform
        point = project(second.getAABBMatrix(), 10, 0, 0);
        // Here (10, 0) gets only the parent's 100 in x, giving (110, 0).
        assertEquals(110, point[0], 0.01f);
        assertEquals(0, point[1], 0.01f);
        // After the frame the colour stack is back to full alpha, so every level the draw pushed
        // has been popped.
        assertEquals(1, MatrixStack.glColor().alpha, 0f);

        // a child at half alpha under a parent at half alpha draws at a quarter
        scene.alpha(127.5f);
        second.alpha(127.5f);
        float[] seen = new float[1];
        // This grandchild reads the composed alpha at draw time. The one-element array lets the
        // anonymous class hand that value back.
        second.addChild(new Object3dContainer() {
            @Override
            public void onDrawStart() {
                seen[0] = MatrixStack.glColor().alpha;
            }
        });
        renderer.onDrawFrame(null);
        // 127.5 of 255 is 0.5 at each level, and the levels multiply down the tree: 0.5 × 0.5 =
        // 0.25.
        assertEquals(0.25f, seen[0], 0.001f);
    }

    /**
     * Textures can be built at once only on the GL thread, which the renderer records when its
     * surface is created.
     */
    @Test
    public void theSurfaceThreadMayPrepareTexturesAtOnce() {
        AEngine engine = new AEngine(RuntimeEnvironment.getApplication());
        // Clears any thread id recorded earlier, so only this renderer's onSurfaceCreated can set
        // it, here to the test thread.
        GLRenderer.sThreadId = 0;
        O3DRenderer renderer = new O3DRenderer(engine);
        renderer.onSurfaceCreated(null, null);

        BitmapTexture texture = new BitmapTexture(Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888));
        // This runs on the thread that created the surface, so the texture is built now. The
        // non-zero id and the bitmap's height of 2 show that the upload took place.
        texture.prepareTextureNow();
        assertNotEquals(0, texture.getTexture().getId());
        assertEquals(2, texture.getTexture().getHeight());
        assertTrue(texture.hasTexture());
    }
}
