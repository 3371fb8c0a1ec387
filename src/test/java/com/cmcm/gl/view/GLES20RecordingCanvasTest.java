/*
 * Records drawing calls on a GLES20 recording canvas into a 200x100 render node and inspects the
 * display list it leaves. Each recorded draw becomes one command, whose render context carries the
 * texture, colour, vertices, texture coordinates, alpha, width and matrix. The tests cover plain
 * and clipped drawing, bitmaps with source rectangles, nine-patches, circles and rings, gradients,
 * text from a shared cache, the canvas matrix stack and blur drawables. Every test records through
 * one helper that starts the node, runs the painter and ends it, so each test sees only the
 * commands its own calls produced.
 */
package com.cmcm.gl.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.LinearGradient;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.opengl.Matrix;

import com.cmcm.gl.engine.Engine;
import com.cmcm.gl.engine.cache.GradientCache;
import com.cmcm.gl.engine.cache.LineCache;
import com.cmcm.gl.engine.cache.TextCache;
import com.cmcm.gl.engine.command.assist.ninepatch.NinePatchChunk;
import com.cmcm.gl.engine.command.assist.vertex.AssistVertexBuffer;
import com.cmcm.gl.engine.command.context.ClipRenderContext;
import com.cmcm.gl.engine.command.context.GradientModelRenderContext;
import com.cmcm.gl.engine.command.context.NinePatchModelRenderContext;
import com.cmcm.gl.engine.command.context.RenderContext;
import com.cmcm.gl.engine.command.context.RenderNodeContext;
import com.cmcm.gl.engine.command.context.TextureModelRenderContext;
import com.cmcm.gl.engine.renderer.GLRendererFrameTest;
import com.cmcm.gl.engine.texture.BitmapTexture;
import com.cmcm.gl.engine.texture.StandardTexture;
import com.cmcm.gl.engine.view.DisplayList;
import com.cmcm.gl.engine.view.RenderNode;
import com.cmcm.gl.graphics.drawable.BlurLivingDrawable;
import com.cmcm.gl.graphics.drawable.BlurTextureDrawable;
import com.cmcm.gl.graphics.drawable.LinearGradientDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class GLES20RecordingCanvasTest {

    @Before
    public void setUp() {
        // the engine sets up the caches and shared quads the recorders use
        Engine.init(RuntimeEnvironment.getApplication(), false);
    }

    /**
     * Records what painter draws on a 200x100 node.
     */
    private static DisplayList record(Consumer<GLES20RecordingCanvas> painter) {
        // The canvas from start is cast to GLES20RecordingCanvas. After end, the node must be
        // valid before its staging list is returned.
        RenderNode node = RenderNode.create("test", null);
        HardwareCanvas canvas = node.start(200, 100);
        painter.accept((GLES20RecordingCanvas) canvas);
        node.end(canvas);
        assertTrue(node.isValid());
        return node.getStagingDisplayListData();
    }

    /**
     * Both helpers read a command's context by position. The cast in model fails if the command at
     * that index is another kind.
     */
    private static RenderContext context(DisplayList list, int index) {
        return list.get(index).context;
    }

    private static TextureModelRenderContext model(DisplayList list, int index) {
        return (TextureModelRenderContext) list.get(index).context;
    }

    @Test
    public void drawingIsRecordedAsCommands() {
        Bitmap bitmap = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        RenderNode child = RenderNode.create("child", null);
        LinearGradientDrawable gradient = new LinearGradientDrawable(0xff000000, 0xffffffff);
        gradient.setBounds(0, 0, 50, 50);
        Paint paint = new Paint();

        // Ten calls give ten commands in call order, clipRect and drawRenderNode included. The
        // circle's quad is 20 wide, its diameter. The round rect becomes a nine-patch context, the
        // line a LineCache texture, and the gradient drawable a gradient context.
        DisplayList list = record(c -> {
            c.drawColor(0xff00ff00);
            c.drawBitmap(bitmap, 0, 0, null);
            c.drawRect(0, 0, 10, 10, paint);
            c.drawCircle(50, 50, 10, paint);
            c.drawRoundRect(new RectF(0, 0, 40, 40), 5, 5, paint);
            c.drawLine(0, 0, 10, 10, paint);
            c.drawText("text", 0, 20, GLRendererFrameTest.textPaint());
            c.clipRect(0, 0, 10, 10);
            c.drawRenderNode(child);
            gradient.draw(c);
        });

        assertEquals(200, list.getWidth());
        assertEquals(100, list.getHeight());
        assertEquals(10, list.size());
        // 0xff00ff00 becomes the GL colour r0 g1 b0 a1.
        assertArrayEquals(new float[]{0, 1, 0, 1}, model(list, 0).color.glColor, 0);
        assertEquals(20, model(list, 1).texture.getWidth());
        assertSame(AssistVertexBuffer.RECT_VERTEX, model(list, 2).vertex);
        assertEquals(20, model(list, 3).width, 0);
        assertTrue(context(list, 4) instanceof NinePatchModelRenderContext);
        assertTrue(model(list, 5).texture instanceof LineCache.LineTexture);
        assertEquals("text", ((TextCache.TextTexture) model(list, 6).texture).text);
        assertTrue(context(list, 7) instanceof ClipRenderContext);
        assertSame(child, ((RenderNodeContext) context(list, 8)).renderNode);
        assertTrue(context(list, 9) instanceof GradientModelRenderContext);
    }

    /**
     * A source rect gives the quad its texture coordinates, paint alpha its alpha, and the quad is
     * placed by the canvas matrix (GL y up) times the destination rect.
     */
    @Test
    public void bitmapQuadMapsSourceToDestination() {
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        Paint half = new Paint();
        half.setAlpha(128);

        DisplayList list = record(c -> {
            c.drawBitmap(bitmap, 0, 0, null);
            c.translate(10, 20);
            // The first draw has no source rect and full alpha, and it shares its texture with the
            // second because the bitmap is the same.
            c.drawBitmap(bitmap, new Rect(50, 0, 150, 100), new RectF(0, 0, 100, 50), half);
        });

        TextureModelRenderContext whole = model(list, 0);
        TextureModelRenderContext part = model(list, 1);
        assertFalse(whole.customVertexUV);
        assertEquals(1f, whole.alpha, 0);
        assertTrue(whole.texture instanceof BitmapTexture);
        assertSame(whole.texture, part.texture);
        assertTrue(part.customVertexUV);
        // The source x from 50 to 150 of 200 gives u .25 to .75, and the full height gives v 0 to
        // 1. The four vertices are expected in the order (.75,1) (.25,1) (.75,0) (.25,0). Paint
        // alpha 128 becomes 128/255.
        assertArrayEquals(new float[]{.75f, 1, .25f, 1, .75f, 0, .25f, 0}, part.vertexUV, 0);
        assertEquals(128 / 255f, part.alpha, 1e-6f);
        float[] expected = new float[16];
        Matrix.setIdentityM(expected, 0);
        Matrix.translateM(expected, 0, 10, -20, 0);
        // Translating by (10,20) becomes (10,-20) because GL y points up. The scale is the
        // destination size over the source size: 100/100 across and 50/100 down.
        Matrix.scaleM(expected, 0, 1, .5f, 1);
        assertArrayEquals(expected, part.matrix, 1e-6f);
    }

    /**
     * The chunk's divisions keep the corners at their pixel size and stretch the middle.
     */
    @Test
    public void ninePatchStretchesBetweenItsDivisions() {
        ByteBuffer chunk = ByteBuffer.allocate(48).order(ByteOrder.nativeOrder());
        chunk.put(0, (byte) 1).put(1, (byte) 2).put(2, (byte) 2);
        // These bytes parse to divisions at 10 and 20 on both axes, as the asserts below check.
        // The same array is set as the bitmap's chunk and passed to the NinePatch.
        chunk.putInt(32, 10).putInt(36, 20).putInt(40, 10).putInt(44, 20);
        Bitmap bitmap = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        ReflectionHelpers.setField(bitmap, "mNinePatchChunk", chunk.array());
        NinePatchChunk parsed = NinePatchChunk.deserialize(chunk.array());
        assertArrayEquals(new int[]{10, 20}, parsed.mDivX);
        assertArrayEquals(new int[]{10, 20}, parsed.mDivY);

        // A 30x30 patch drawn into 100x100 keeps its 10 px corners, so the inner lines fall at 10
        // and 90 and the middle 10 px stretches to 80. The texture u at the second division is
        // 20/30.
        DisplayList list = record(c -> c.drawPatch(new NinePatch(bitmap, chunk.array()), new Rect(0, 0, 100, 100), null));

        NinePatchModelRenderContext patch = (NinePatchModelRenderContext) context(list, 0);
        // points run backwards: index 15 is the top left, rows 0, -10, -90, -100
        assertEquals(0, patch.point.pxY(15), 0);
        // Rows and columns are read from the point array by index, with y negative downwards in GL
        // space.
        assertEquals(10, patch.point.pxX(14), 0);
        assertEquals(-10, patch.point.pxY(11), 0);
        assertEquals(90, patch.point.pxX(5), 0);
        assertEquals(-90, patch.point.pxY(5), 0);
        assertEquals(-100, patch.point.pxY(0), 0);
        assertEquals(20 / 30f, patch.uv.getU(5), 1e-6f);
        assertEquals(1, patch.uv.getV(0), 0);
    }

    /**
     * Circles carry their antialias band and ring radii as fractions of the quad; a stroke widens
     * the quad. Gradients pick the quad for their colour count and angle. A paint shader draws
     * nothing.
     */
    @Test
    public void shapesCarryTheirGeometry() {
        // The filled circle of radius 50 has a 100-wide quad, and its first texture value is
        // 2/100. The stroked circle widens the quad by the 10 px stroke to 110.
        Paint fill = new Paint();
        Paint stroke = new Paint();
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeWidth(10);
        Paint shaded = new Paint();
        shaded.setShader(new LinearGradient(0, 0, 1, 1, 0, -1, Shader.TileMode.CLAMP));

        DisplayList list = record(c -> {
            c.drawCircle(50, 50, 50, fill);
            c.drawCircle(55, 55, 50, stroke);
            c.drawRect(0, 0, 10, 10, shaded);
            // The shader paint's drawRect records nothing, so five calls yield four commands. A
            // three-colour gradient picks LINEAR_2_1 at angle 0 and LINEAR_1_2 at angle 90.
            c.drawRect(new GradientCache.GradientDescription(0xff000000, 0xff888888, 0xffffffff, 0), 0, 0, 10, 10);
            c.drawRect(new GradientCache.GradientDescription(0xff000000, 0xff888888, 0xffffffff, 90), 0, 0, 10, 10);
        });

        assertEquals(4, list.size());
        assertEquals(2 / 100f, model(list, 0).vertexUV[0], 1e-6f);
        TextureModelRenderContext ring = model(list, 1);
        // The ring's values are taken over its 110 px quad: 2/110, then 53/110 and 43/110.
        assertEquals(110, ring.width, 1e-4f);
        assertEquals(2 / 110f, ring.vertexUV[0], 1e-6f);
        assertEquals(53 / 110f, ring.vertexUV[1], 1e-6f);
        assertEquals(43 / 110f, ring.vertexUV[2], 1e-6f);
        // The filled and the stroked circle do not share a renderable.
        assertNotSame(list.get(0).renderable, list.get(1).renderable);
        assertSame(AssistVertexBuffer.LINEAR_2_1_VERTEX, model(list, 2).vertex);
        assertSame(AssistVertexBuffer.LINEAR_1_2_VERTEX, model(list, 3).vertex);
    }

    /**
     * Text is drawn from one cached texture per string and size; drawPosText draws one string per
     * line, placed at its first character, whose position is the first of pos.
     */
    @Test
    public void textIsDrawnFromCachedTexturesOnePerLine() {
        Paint paint = GLRendererFrameTest.textPaint();
        char[] text = {'x', 'a', 'b', 'c'};
        // Characters 1 to 3 of the text are a, b and c, placed at (3,10), (8,10) and (0,30). a and
        // b share y 10, so they form one line "ab" at (3,10), and c forms a line of its own at
        // (0,30).
        float[] pos = {3, 10, 8, 10, 0, 30};

        DisplayList list = record(c -> {
            c.drawText("ab", 0, 20, paint);
            c.drawText("ab", 50, 60, paint);
            c.drawPosText(text, 1, 3, pos, paint);
        });

        assertEquals(4, list.size());
        // All three "ab" draws, two from drawText and one from drawPosText, share a single cached
        // texture.
        assertSame(model(list, 0).texture, model(list, 1).texture);
        assertSame(model(list, 0).texture, model(list, 2).texture);
        assertEquals("c", ((TextCache.TextTexture) model(list, 3).texture).text);
        // the texture's top: y minus the baseline, 20 - 4 below the top of the 20 px line
        assertEquals(3, model(list, 2).matrix[12], 1e-6f);
        // The y value is negated, as everywhere in GL space, giving 6.
        assertEquals(-(10 - 16), model(list, 2).matrix[13], 1e-6f);
    }

    /**
     * translate and rotate work as on a Canvas, in GL space; save and restoreToCount bracket them,
     * as drawLine relies on.
     */
    @Test
    public void canvasMatrixFollowsCanvasConventions() {
        record(c -> {
            // save returns the count before it, 1, and moves the top of the matrix stack to offset
            // 16. Each level is 16 floats of one array.
            int count = c.save();
            c.translate(10, 20);
            c.rotate(90);
            float[] right = new float[4];
            Matrix.multiplyMV(right, 0, c.getCanvasMatrix().matrix, c.getCanvasMatrix().topIndex,
                    new float[]{1, 0, 0, 1}, 0);
            // one to the right turns clockwise to one down on screen: (10, 21), y negated in GL
            assertArrayEquals(new float[]{10, -21, 0, 1}, right, 1e-5f);
            // Captures the top matrix so the check after drawLine can show that drawLine left the
            // stack level and its contents as they were.
            float[] before = Arrays.copyOfRange(c.getCanvasMatrix().matrix, 16, 32);
            c.drawLine(0, 0, 30, 40, new Paint());
            assertEquals(16, c.getCanvasMatrix().topIndex);
            assertArrayEquals(before, Arrays.copyOfRange(c.getCanvasMatrix().matrix, 16, 32), 0);
            assertEquals(2, c.getSaveCount());
            c.restoreToCount(count);
            assertEquals(1, c.getSaveCount());
            assertEquals(0, c.getCanvasMatrix().topIndex);
            assertEquals(0, c.getCanvasMatrix().matrix[12], 0);
        });
    }

    /**
     * The blur drawables draw their texture (under a grey layer, or mixed with black, or cut by a
     * mask).
     */
    @Test
    public void blurDrawablesRecordTheirTexture() {
        // Three drawables record four commands. In order they are: a texture at the 40 px bounds
        // width, a colour layer, a texture mixed at level .3, and a texture with a mask.
        BlurTextureDrawable.WallpaperTextureInfo info = new BlurTextureDrawable.WallpaperTextureInfo();
        info.texture = new StandardTexture();
        BlurTextureDrawable blur = new BlurTextureDrawable(info);
        blur.setBounds(0, 0, 40, 30);
        BlurLivingDrawable living = new BlurLivingDrawable();
        living.setBounds(0, 0, 40, 30);
        BlurLivingDrawable masked = new BlurLivingDrawable();
        masked.setBounds(0, 0, 40, 30);
        masked.setMaskResourceId(android.R.drawable.ic_delete);

        DisplayList list = record(c -> {
            blur.draw(c);
            living.draw(c);
            masked.draw(c);
        });

        assertEquals(4, list.size());
        assertEquals(40, model(list, 0).width, 0);
        assertEquals(0x99333333, model(list, 1).color.color);
        assertTrue(model(list, 2).mixColor);
        assertEquals(.3f, model(list, 2).mixLevel, 0);
        assertNotNull(model(list, 3).mask);
    }
}
