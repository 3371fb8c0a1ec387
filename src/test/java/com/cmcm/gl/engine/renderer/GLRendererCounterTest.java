/*
 * Checks the renderer's static debug counters. In debug mode, one recorded frame must count its
 * draw calls, clipped elements, render nodes, 3D objects and bitmap uploads. The rules for pooled
 * elements and for debug mode are checked on their own. The counters are global and shared across
 * tests, so the test either sets them first or compares values from before and after.
 */
package com.cmcm.gl.engine.renderer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Looper;

import com.cmcm.gl.engine.Engine;
import com.cmcm.gl.engine.c3dengine.primitives.Rectangle;
import com.cmcm.gl.engine.command.assist.AssistCommand;
import com.cmcm.gl.engine.command.context.ClipRenderContext;
import com.cmcm.gl.graphics.O3DCommander;
import com.cmcm.gl.view.GLES20RecordingCanvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GLRendererCounterTest {

    /**
     * In debug mode a frame counts its GL draws, clipped elements, render nodes, 3D objects and
     * bitmap uploads from zero.
     */
    @Test
    public void debugFrameCountsItsDrawsAndClips() {
        // The engine, view root and 400×800 surface are set up the same way as in
        // GLRendererFrameTest.
        Engine engine = Engine.init(RuntimeEnvironment.getApplication(), false);
        GLRenderer renderer = engine.getRenderer();
        // Drops any traversal still pending, so the frame recorded below is the only one.
        engine.getGlViewRootImpl().unscheduleTraversals();
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 400, 800);
        Bitmap bitmap = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        // The first child sits at x 350–450, across the right edge of the 400 px surface. The
        // second child sits inside the surface.
        GLRendererFrameTest.Group group = new GLRendererFrameTest.Group(new int[]{350, 0, 450, 100}, new int[]{0, 200, 100, 300});
        group.addView(new GLRendererFrameTest.DrawView(c -> {
            c.drawRect(0, 0, 10, 10, new Paint());
            c.drawRect(40, 0, 60, 10, new Paint());
            c.drawBitmap(bitmap, 0, 20, null);
        }));
        O3DCommander cube = new O3DCommander();
        cube.setObject3d(new Rectangle(10, 10));
        // The second view draws a 3D object through the recording canvas. The frame counts this as
        // one 3D draw.
        group.addView(new GLRendererFrameTest.DrawView(c -> AssistCommand.draw((GLES20RecordingCanvas) c, cube)));
        engine.getGlViewRootImpl().dispatchDetachedFromWindow();
        engine.getGlViewRootImpl().setView(group, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Setting a non-zero value first shows that enabling debug mode starts the count again
        // from zero.
        GLRendererCounter.COUNT_GL_DRAW_ELEMENT = 5;
        GLRendererCounter.enableDebugMode();
        try {
            // WAIT_UI marks a recorded frame, so onDrawFrame draws it instead of asking for a new
            // one.
            renderer.WAIT_UI = true;
            renderer.onDrawFrame(null);

            assertEquals(3, GLRendererCounter.COUNT_GL_DRAW_ELEMENT);
            assertEquals(3, GLRendererCounter.COUNT_RENDERNODE); // the group and its two views
            assertEquals(1, GLRendererCounter.COUNT_DRAW_3DOBJECT);
            assertEquals(1, GLRendererCounter.COUNT_UPDATE_BITMAP);
            // the rect across the right edge of the surface
            assertEquals(1, GLRendererCounter.COUNT_CLIP);
            // The summary must report the display-list count, and the summary itself is the
            // failure message.
            assertTrue(GLRendererCounter.getGCInfo(),
                    GLRendererCounter.getGCInfo().contains("displayList:" + GLRendererCounter.COUNT_ELEMENT_DISPLAY));
        } finally {
            // Debug mode is global, so it is switched off even when an assertion fails.
            GLRendererCounter.disableDebugMode();
        }
    }

    /**
     * Pooled elements are counted when the pool creates one, not when one is reused; matrix
     * counts run with debug mode off, draw counts only with it on.
     */
    @Test
    public void countersFollowTheirRules() {
        // more than the pool can hold, so some are created
        int total = GLRendererCounter.COUNT_ELEMENT_CLIP_CONTEXT;
        ArrayList<ClipRenderContext> held = new ArrayList<ClipRenderContext>();
        // Holding total + 1 contexts at once forces at least one new creation, as the check that
        // follows shows.
        for (int i = 0; i <= total; i++) {
            held.add(ClipRenderContext.acquire());
        }
        int created = GLRendererCounter.COUNT_ELEMENT_CLIP_CONTEXT;
        assertTrue(created > total);
        // Releasing them all returns them to the pool. The same number acquired again comes from
        // the pool, so the counter does not move.
        for (ClipRenderContext context : held) {
            ClipRenderContext.release(context);
        }
        for (int i = 0; i <= total; i++) {
            ClipRenderContext.acquire();
        }
        assertEquals(created, GLRendererCounter.COUNT_ELEMENT_CLIP_CONTEXT);

        int matrices = GLRendererCounter.COUNT_CAL_MATRIX;
        int draws = GLRendererCounter.COUNT_GL_DRAW_ELEMENT;
        GLRendererCounter.onCalMatrix();
        GLRendererCounter.onDrawGLElement("test");
        // The matrix count keeps the one call even with debug mode off. The draw count, which
        // needs debug mode, did not take its call.
        GLRendererCounter.start();
        assertEquals(matrices + 1, GLRendererCounter.COUNT_CAL_MATRIX);
        assertEquals(draws, GLRendererCounter.COUNT_GL_DRAW_ELEMENT);
    }
}
