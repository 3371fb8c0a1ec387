/*
 * Renders whole view trees through the GL renderer under Robolectric and inspects what each render
 * node ends up holding. This covers its place, alpha and matrix, its clip rects, the chosen
 * shader, its layer frame buffer, the order of its children, and texture rendering of views
 * outside the tree. Each test builds a Group of DrawViews at fixed rects and records it on the
 * main looper with frame. It then draws one frame as the GL thread would. setUp makes the engine
 * and a 400×800 surface fresh before each test, so clipping is measured against x 400.
 */
package com.cmcm.gl.engine.renderer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.Matrix;
import android.os.Looper;

import com.cmcm.gl.engine.Engine;
import com.cmcm.gl.engine.command.assist.vertex.AssistVertexBuffer;
import com.cmcm.gl.engine.command.context.RenderNodeContext;
import com.cmcm.gl.engine.command.context.StandardRenderContext;
import com.cmcm.gl.engine.command.context.TextureModelRenderContext;
import com.cmcm.gl.engine.matrix.MatrixStack;
import com.cmcm.gl.engine.shader.TextureShader;
import com.cmcm.gl.engine.texture.ViewTexture;
import com.cmcm.gl.engine.view.DisplayList;
import com.cmcm.gl.engine.view.RenderNode;
import com.cmcm.gl.engine.view.RenderProperties;
import com.cmcm.gl.view.GLES20RecordingCanvas;
import com.cmcm.gl.view.GLView;
import com.cmcm.gl.view.GLViewGroup;
import com.cmcm.gl.widget.GLImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class GLRendererFrameTest {

    private Engine mEngine;
    private GLRenderer mRenderer;

    /**
     * A view drawn by the painter given.
     */
    static class DrawView extends GLView {
        /**
         * Runs on every onDraw, so the same painter runs again each time the view is recorded.
         */
        final Consumer<Canvas> painter;

        DrawView(Consumer<Canvas> painter) {
            super(RuntimeEnvironment.getApplication());
            this.painter = painter;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            painter.accept(canvas);
        }
    }

    /**
     * Lays out its children at the rects given.
     */
    static class Group extends GLViewGroup {
        /**
         * One rect for each child, in child order, as left, top, right, bottom. onLayout indexes
         * them by child position, so there must be a rect for every child.
         */
        final int[][] frames;

        Group(int[]... frames) {
            super(RuntimeEnvironment.getApplication());
            this.frames = frames;
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            for (int i = 0; i < getChildCount(); i++) {
                int[] f = frames[i];
                getChildAt(i).layout(f[0], f[1], f[2], f[3]);
            }
        }
    }

    @Before
    public void setUp() {
        mEngine = Engine.init(RuntimeEnvironment.getApplication(), false);
        mRenderer = mEngine.getRenderer();
        // a traversal left pending by an earlier test is gone with its looper
        mEngine.getGlViewRootImpl().unscheduleTraversals();
        mRenderer.onSurfaceCreated(null, null);
        // Every test draws on this 400×800 surface, and elements past x 400 are clipped or
        // dropped.
        mRenderer.onSurfaceChanged(null, 400, 800);
    }

    /**
     * Records the tree on the main looper, then draws it as the GL thread would.
     */
    private void frame(GLView content) {
        // Detaching first removes whatever tree the previous call attached, so setView starts from
        // an empty root.
        mEngine.getGlViewRootImpl().dispatchDetachedFromWindow();
        mEngine.getGlViewRootImpl().setView(content, null, null);
        // Idling the main looper runs the pending traversal that lays out and records the tree.
        shadowOf(Looper.getMainLooper()).idle();
        // WAIT_UI tells onDrawFrame that a recording is ready. Without it, no frame is drawn, as
        // wakeUpWithoutRecordingAsksForAFrame shows.
        mRenderer.WAIT_UI = true;
        mRenderer.onDrawFrame(null);
    }

    /**
     * Robolectric's paint measures no font height; this one has a 20 px line.
     */
    public static Paint textPaint() {
        return new Paint() {
            @Override
            public FontMetrics getFontMetrics() {
                FontMetrics metrics = new FontMetrics();
                // 16 above the baseline and 4 below it make up the 20 px line.
                metrics.top = -16;
                metrics.bottom = 4;
                return metrics;
            }
        };
    }

    private static RenderProperties props(GLView view) {
        // The view's render node holds the properties the renderer worked out during the frame.
        return view.updateViewTreeDisplayList().getRenderProperties();
    }

    @Test
    public void frameGivesEachNodeItsPlaceAndAlphaAndDrawsIt() {
        Group group = new Group(new int[]{10, 20, 110, 70});
        DrawView child = new DrawView(c -> c.drawColor(0xff0000ff));
        group.addView(child);
        // Alpha is set on the render nodes, not on the views.
        group.updateViewTreeDisplayList().setAlpha(0.5f);
        child.updateViewTreeDisplayList().setAlpha(0.8f);
        int frame = GLRenderer.getFrame();

        frame(group);

        // Exactly one frame was drawn, and WAIT_UI has been cleared, so the next wake-up needs a
        // new recording.
        assertEquals(frame + 1, GLRenderer.getFrame());
        assertFalse(mRenderer.WAIT_UI);
        RenderProperties childProps = props(child);
        assertEquals(new RectF(10, 20, 110, 70), childProps.displayArea.displayRect);
        // Node alphas multiply down the tree: 0.5 × 0.8 = 0.4.
        assertEquals(0.4f, childProps.calAlpha, 1e-6f);
        // the scene's screen-pixel space, moved to the child's place (GL y up)
        float[] matrix = new float[16];
        // The view's y of 20 becomes -20 because GL y points up.
        Matrix.translateM(matrix, 0, MatrixStack.rSceneMatrix, 0, 10, -20, 0);
        assertArrayEquals(matrix, childProps.matrix, 1e-6f);
        RenderNode node = child.updateViewTreeDisplayList();
        TextureModelRenderContext context = (TextureModelRenderContext) node.getDisplayListData().get(0).context;
        // premultiplied blue at the node's alpha is what the shader is given
        assertArrayEquals(new float[]{0, 0, 0.4f, 0.4f}, context.color.glCalColor, 1e-6f);
    }

    /**
     * An element partly outside its node's visible rect is clipped to it, one wholly outside is
     * not drawn; a clip narrows the visible rect, scaled as the node is (here only in x).
     */
    @Test
    public void elementsAndClipsAreCutToTheVisibleRect() {
        Paint paint = new Paint();
        DrawView edge = new DrawView(c -> {
            // Placed at the view's 350, this rect covers x 350–450, across the surface edge at
            // 400.
            c.drawRect(0, 0, 100, 50, paint);
            // This rect starts at 150 + 350 = 500, wholly past 400.
            c.drawRect(150, 0, 200, 50, paint);
        });
        DrawView clipped = new DrawView(c -> {
            c.translate(5, 5);
            // The clip follows the translate, so in view space it covers (5,5)-(50,25).
            c.clipRect(0, 0, 45, 20);
        });
        // The view is scaled about its centre at x 60, so a local x maps to 60 + 2(x − 50). The
        // clip's 5 and 50 land at -30 and 60, and -30 is cut to the surface's 0.
        clipped.updateViewTreeDisplayList().setScaleX(2);
        Group group = new Group(new int[]{350, 20, 450, 70}, new int[]{10, 100, 110, 150});
        group.addView(edge);
        group.addView(clipped);

        frame(group);

        assertEquals(new RectF(350, 20, 400, 70), props(edge).displayArea.displayRect);
        DisplayList list = edge.updateViewTreeDisplayList().getDisplayListData();
        StandardRenderContext inside = (StandardRenderContext) list.get(0).context;
        assertTrue(inside.allowRenderer);
        assertTrue(inside.needClip);
        // clipRect is the part that stays on screen; sourceRect is the element's full rect in
        // screen pixels.
        assertEquals(new RectF(350, 20, 400, 70), inside.clipRect);
        assertEquals(new RectF(350, 20, 450, 70), inside.sourceRect);
        // The second rect, wholly outside, is not drawn.
        assertFalse(list.get(1).context.allowRenderer);
        // scaled about its centre: x from -40, narrowed by the clip (5,5)-(50,25) scaled by (2, 1)
        assertEquals(new RectF(0, 105, 60, 125), props(clipped).displayArea.displayRect);
    }

    /**
     * The shader follows the paint: a plain bitmap at full alpha, a translucent one, a text in
     * the paint colour, and an image view's colour filter.
     */
    @Test
    public void shaderFollowsAlphaAndColour() {
        Bitmap bitmap = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        Paint half = new Paint();
        // 128 of 255 makes this bitmap translucent, which is the case that gets the alpha shader.
        half.setAlpha(128);
        DrawView view = new DrawView(c -> {
            c.drawBitmap(bitmap, 0, 0, null);
            c.drawBitmap(bitmap, 0, 0, half);
            c.drawText("text", 0, 20, textPaint());
        });
        GLImageView image = new GLImageView(RuntimeEnvironment.getApplication());
        image.setImageBitmap(bitmap);
        image.setColorFilter(0xff00ff00);
        Group group = new Group(new int[]{0, 0, 100, 50}, new int[]{0, 50, 20, 60});
        group.addView(view);
        group.addView(image);

        frame(group);

        DisplayList list = view.updateViewTreeDisplayList().getDisplayListData();
        // The elements are listed in recording order: the plain bitmap, then the translucent
        // bitmap, then the text.
        assertSame(TextureShader.STANDARD, ((TextureModelRenderContext) list.get(0).context).shader);
        assertSame(TextureShader.ALPHA, ((TextureModelRenderContext) list.get(1).context).shader);
        assertSame(TextureShader.COLORTEXTURE, ((TextureModelRenderContext) list.get(2).context).shader);
        DisplayList imageList = image.updateViewTreeDisplayList().getDisplayListData();
        assertSame(TextureShader.COLORFILTERTEXTURE, ((TextureModelRenderContext) imageList.get(0).context).shader);
    }

    /**
     * A hardware layer renders into its frame buffer and, with a hardware draw callback, hands
     * over that texture instead of drawing it; a new recording makes the buffer stale.
     */
    @Test
    public void layerHandsItsFrameBufferToTheCallback() {
        DrawView child = new DrawView(c -> c.drawColor(0xffff0000));
        Group group = new Group(new int[]{10, 20, 110, 70});
        group.addView(child);
        RenderNode node = child.updateViewTreeDisplayList();
        node.setLayerType(2);
        Object[] received = new Object[4];
        // The four arguments are stored so the test can check them after the frame.
        node.setHardwareDrawCallback((p, textureId, width, height) -> {
            received[0] = p;
            received[1] = textureId;
            received[2] = width;
            received[3] = height;
        });

        frame(group);

        assertTrue(node.getDisplayListData().cacheRenderer());
        assertSame(node.getRenderProperties(), received[0]);
        assertNotEquals(0, received[1]);
        assertEquals(node.getRenderBuffer().getTextureId(), received[1]);
        // The width and height are the child's 100×50 layout size.
        assertEquals(100, received[2]);
        assertEquals(50, received[3]);
        // The buffer is up to date after the frame. Invalidating re-records the child on the main
        // looper and marks the buffer for redrawing.
        assertFalse(node.getRenderBuffer().needDraw());
        child.invalidate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(node.getRenderBuffer().needDraw());
    }

    /**
     * With the group asking for it, children are drawn by descending orderZ.
     */
    @Test
    public void childrenAreOrderedByOrderZ() {
        int[] frame = {0, 0, 10, 10};
        Group group = new Group(frame, frame, frame);
        // The children get orders 0, 2 and 1 in the order they are added. Descending order draws
        // child 1, then child 2, then child 0.
        float[] orders = {0, 2, 1};
        for (float order : orders) {
            DrawView child = new DrawView(c -> c.drawColor(0xff000000));
            child.updateViewTreeDisplayList().setOrderZ(order);
            group.addView(child);
        }
        group.setRendererOrderStatus(true);

        frame(group);

        DisplayList list = group.updateViewTreeDisplayList().getDisplayListData();
        assertEquals(3, list.size());
        assertSame(group.getChildAt(1), ((RenderNodeContext) list.get(0).context).renderNode.getOwningView());
        assertSame(group.getChildAt(2), ((RenderNodeContext) list.get(1).context).renderNode.getOwningView());
        assertSame(group.getChildAt(0), ((RenderNodeContext) list.get(2).context).renderNode.getOwningView());
    }

    /**
     * The GL thread draws only a frame the UI thread recorded; woken otherwise, it asks for one.
     */
    @Test
    public void wakeUpWithoutRecordingAsksForAFrame() {
        // An empty group is recorded and drawn first, which leaves WAIT_UI cleared.
        frame(new Group());
        int frame = GLRenderer.getFrame();

        // There is no new recording, so this call finds nothing to draw.
        mRenderer.onDrawFrame(null);

        assertEquals(frame, GLRenderer.getFrame());
        // A message waiting on the main looper is the request for a new frame.
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
    }

    /**
     * A view outside the tree drawn as a texture is rendered on its own into its frame buffer,
     * whose texture the drawing view then uses; the callback follows that render.
     */
    @Test
    public void viewTextureRendersTheViewIntoItsFrameBuffer() {
        DrawView source = new DrawView(c -> c.drawColor(0xff00ff00));
        // This view is never attached to the tree, so it is laid out by hand.
        source.layout(0, 0, 40, 30);
        ViewTexture texture = source.buildDrawingTexture();
        StringBuilder calls = new StringBuilder();
        texture.setCallback(new DisplayList.Callback() {
            @Override
            public void onDrawTextureStart(int width, int height) {
                // Calls are appended in the order they arrive, so the check shows start, complete
                // and end each happening once, in that sequence.
                calls.append("start " + width + "x" + height + ",");
            }

            @Override
            public void onDrawTextureComplete(int width, int height) {
                calls.append("complete,");
            }

            @Override
            public void onDrawTextureEnd(int width, int height) {
                calls.append("end");
            }
        });
        Rect rect = new Rect(0, 0, 40, 30);
        // Draws the texture over its full 40×30 rect.
        DrawView drawer = new DrawView(c -> ((GLES20RecordingCanvas) c).drawTexture(texture, rect, rect, null));
        Group group = new Group(new int[]{0, 0, 40, 30});
        group.addView(drawer);

        frame(group);

        RenderNode node = source.updateViewTreeDisplayList();
        // The callbacks ran while the group's frame drew the texture, and start received the
        // source's 40×30 size.
        assertEquals("start 40x30,complete,end", calls.toString());
        assertNotEquals(0, texture.getID());
        // The texture's id is the source node's frame buffer texture, so no separate upload was
        // made.
        assertEquals(node.getRenderBuffer().getTextureId(), texture.getID());
        TextureModelRenderContext context = (TextureModelRenderContext) drawer.updateViewTreeDisplayList().getDisplayListData().get(0).context;
        // For this frame buffer texture the drawer uses the overturned quad, whose v runs the
        // other way.
        assertSame(AssistVertexBuffer.RECT_VERTEX_OVERTURN, context.vertex);
    }
}
