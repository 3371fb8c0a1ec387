/*
 * Turns Canvas drawing calls into recorded commands. Each draw, clip or child-node call is
 * forwarded, with this canvas, to an Assist* or OpRenderNode helper. save, restore, translate and
 * rotate act only on the local CanvasMatrix stack. Overloads that take Rect, RectF or a missing
 * source rectangle are reduced to one float-coordinate form before forwarding.
 */
package com.cmcm.gl.view;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import com.cmcm.gl.engine.cache.GradientCache;
import com.cmcm.gl.engine.cache.TextCache;
import com.cmcm.gl.engine.command.assist.AssistBitmap;
import com.cmcm.gl.engine.command.assist.AssistCircle;
import com.cmcm.gl.engine.command.assist.AssistClip;
import com.cmcm.gl.engine.command.assist.AssistColor;
import com.cmcm.gl.engine.command.assist.AssistColorShape;
import com.cmcm.gl.engine.command.assist.AssistLine;
import com.cmcm.gl.engine.command.assist.AssistPatch;
import com.cmcm.gl.engine.command.assist.AssistRoundRect;
import com.cmcm.gl.engine.command.assist.AssistText;
import com.cmcm.gl.engine.command.assist.OpRenderNode;
import com.cmcm.gl.engine.command.node.RenderCommand;
import com.cmcm.gl.engine.texture.ITexture;
import com.cmcm.gl.engine.utils.ElementPool;
import com.cmcm.gl.engine.view.DisplayList;
import com.cmcm.gl.engine.view.RenderNode;

import java.util.Arrays;

/**
 * Records the drawing of one RenderNode into a DisplayList of Assist* commands. The canvas keeps
 * its own matrix stack in GL space (y up): a translation (x, y) is stored as (x, -y). Canvases are
 * pooled and used on the UI thread only: obtain, setViewport, draw, finishRecording, recycle.
 */
public class GLES20RecordingCanvas extends HardwareCanvas {

    /**
     * One pool shared by every canvas; it is reached only through obtain and recycle.
     */
    private static CanvasPool sPool = new CanvasPool();

    /**
     * Final and reused across pool cycles; obtain resets it to a single identity level.
     */
    private final CanvasMatrix mCanvasMatrix = new CanvasMatrix();
    private RenderNode mRenderNode;
    private DisplayList mDisplayList;
    /**
     * Set only by setViewport and not reset by obtain, so a reused canvas keeps its old size until
     * setViewport is called.
     */
    private int mWidth;
    private int mHeight;

    /**
     * The matrix stack of one canvas: the top level is the 16 floats (column-major) of matrix
     * starting at topIndex.
     */
    public static class CanvasMatrix {
        private static final int MATRIX_SIZE = 16;

        /**
         * Starts with room for 8 levels of 16 floats and doubles whenever a push needs more.
         */
        public float[] matrix = new float[MATRIX_SIZE * 8];
        /**
         * Offset of the top level, always a multiple of 16.
         */
        public int topIndex = 0;

        void reset() {
            topIndex = 0;
            // setIdentityM at offset 0 writes only the first level; deeper levels keep stale
            // floats, which push overwrites before they are read.
            android.opengl.Matrix.setIdentityM(matrix, 0);
        }

        void push() {
            int next = topIndex + MATRIX_SIZE;
            // Example: with room for 8 levels and topIndex 112 (level 8), next is 128, and 128 +
            // 16 > 128, so the array grows to 256 floats before the copy.
            if (next + MATRIX_SIZE > matrix.length) {
                matrix = Arrays.copyOf(matrix, matrix.length * 2);
            }
            // The new level starts as a copy of the current one, so later transforms build on the
            // saved state, as with Canvas.save.
            System.arraycopy(matrix, topIndex, matrix, next, MATRIX_SIZE);
            topIndex = next;
        }

        void pop() {
            // The base level is never popped, so restore with nothing saved leaves level 1 in
            // place.
            if (topIndex > 0) {
                topIndex -= MATRIX_SIZE;
            }
        }

        int level() {
            // Example: topIndex 0 gives level 1, and topIndex 32 gives level 3.
            return topIndex / MATRIX_SIZE + 1;
        }
    }

    /**
     * A pooled canvas recording a new display list for renderNode, starting from the identity
     * matrix.
     */
    public static GLES20RecordingCanvas obtain(RenderNode renderNode) {
        GLES20RecordingCanvas canvas = sPool.acquire();
        canvas.mRenderNode = renderNode;
        // A new list for renderNode; the canvas owns it until finishRecording or recycle.
        canvas.mDisplayList = DisplayList.acquire(renderNode);
        // A reused canvas may still hold the last recording's transforms, so the matrix is reset
        // before drawing starts.
        canvas.mCanvasMatrix.reset();
        return canvas;
    }

    /**
     * The size of the recording; it becomes the size of the display list.
     */
    public void setViewport(int width, int height) {
        mWidth = width;
        mHeight = height;
        mDisplayList.setSize(width, height);
    }

    @Override
    public int onPreDraw(Rect dirty) {
        // Recording needs no per-frame setup, so any dirty rect is ignored and 0 is returned.
        return 0;
    }

    @Override
    public void onPostDraw() {
    }

    /**
     * Hands over the recorded list; the canvas no longer holds it.
     */
    public DisplayList finishRecording() {
        DisplayList displayList = mDisplayList;
        // Cleared so that the following recycle does not recycle the list the caller now owns.
        mDisplayList = null;
        return displayList;
    }

    public void recycle() {
        // Non-null only when recording stopped without finishRecording; the unfinished list is
        // then recycled here.
        if (mDisplayList != null) {
            mDisplayList.recycle();
            mDisplayList = null;
        }
        mRenderNode = null;
        sPool.release(this);
    }

    public RenderNode getRenderNode() {
        return mRenderNode;
    }

    public CanvasMatrix getCanvasMatrix() {
        return mCanvasMatrix;
    }

    public void addOp(RenderCommand command) {
        // Valid only between obtain and finishRecording, since mDisplayList is null afterwards.
        mDisplayList.addOp(command);
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public int save() {
        // Returns the level from before the push, so restoreToCount with this value undoes this
        // save and every one after it; e.g. the first save returns 1 and raises the level to 2.
        int count = mCanvasMatrix.level();
        mCanvasMatrix.push();
        return count;
    }

    @Override
    public void restore() {
        mCanvasMatrix.pop();
    }

    @Override
    public int getSaveCount() {
        return mCanvasMatrix.level();
    }

    @Override
    public void restoreToCount(int saveCount) {
        // Counts under 1 are treated as 1, so the base level always stays; e.g. at level 4, a
        // saveCount of 2 pops twice.
        while (mCanvasMatrix.level() > Math.max(saveCount, 1)) {
            mCanvasMatrix.pop();
        }
    }

    @Override
    public void translate(float dx, float dy) {
        // translateM multiplies the top matrix on the right, in place, so the move applies in the
        // frame already transformed, as Canvas.translate does.
        android.opengl.Matrix.translateM(mCanvasMatrix.matrix, mCanvasMatrix.topIndex, dx, -dy, 0);
    }

    /**
     * Clockwise on screen, as on a Canvas, is clockwise about -z in GL space.
     */
    @Override
    public void rotate(float degrees) {
        android.opengl.Matrix.rotateM(mCanvasMatrix.matrix, mCanvasMatrix.topIndex, -degrees, 0, 0, 1);
    }

    @Override
    public boolean clipRect(float left, float top, float right, float bottom) {
        // The clip is recorded as a command with the INTERSECT op, and true is returned for any
        // rectangle, even an empty one.
        AssistClip.clipRect(this, left, top, right, bottom, Region.Op.INTERSECT);
        return true;
    }

    @Override
    public boolean clipRect(int left, int top, int right, int bottom) {
        // Casting left to float selects the float overload; without the cast, this call would pick
        // itself and recurse forever.
        return clipRect((float) left, top, right, bottom);
    }

    @Override
    public boolean clipRect(Rect rect) {
        // Rect fields are ints, so this passes through the int form and then the float one.
        return clipRect(rect.left, rect.top, rect.right, rect.bottom);
    }

    @Override
    public boolean clipRect(RectF rect) {
        return clipRect(rect.left, rect.top, rect.right, rect.bottom);
    }

    @Override
    public void drawRenderNode(RenderNode renderNode) {
        OpRenderNode.draw(this, renderNode, null, 0);
    }

    @Override
    public void drawColor(int color) {
        AssistColor.draw(this, color);
    }

    @Override
    public void drawRect(float left, float top, float right, float bottom, Paint paint) {
        AssistColorShape.draw(this, left, top, right, bottom, paint);
    }

    @Override
    public void drawRect(Rect rect, Paint paint) {
        drawRect(rect.left, rect.top, rect.right, rect.bottom, paint);
    }

    @Override
    public void drawRect(RectF rect, Paint paint) {
        drawRect(rect.left, rect.top, rect.right, rect.bottom, paint);
    }

    /**
     * Fills the rectangle from a cached gradient description instead of a Paint.
     */
    public void drawRect(GradientCache.GradientDescription description, float left, float top, float right, float bottom) {
        AssistColorShape.draw(this, description, left, top, right, bottom);
    }

    @Override
    public void drawCircle(float cx, float cy, float radius, Paint paint) {
        // The circle is passed as its bounding box; e.g. centre (50, 40) with radius 10 gives 40,
        // 30, 60, 50.
        AssistCircle.draw(this, cx - radius, cy - radius, cx + radius, cy + radius, paint);
    }

    @Override
    public void drawRoundRect(float left, float top, float right, float bottom, float rx, float ry, Paint paint) {
        AssistRoundRect.draw(this, left, top, right, bottom, rx, ry, paint);
    }

    @Override
    public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
        drawRoundRect(rect.left, rect.top, rect.right, rect.bottom, rx, ry, paint);
    }

    @Override
    public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
        AssistLine.draw(this, startX, startY, stopX, stopY, paint);
    }

    @Override
    public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
        // Draws the whole bitmap at its own size: a 100 by 50 bitmap at (10, 20) covers 10, 20,
        // 110, 70.
        AssistBitmap.draw(this, bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                left, top, left + bitmap.getWidth(), top + bitmap.getHeight(), paint);
    }

    @Override
    public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
        // A null src means the whole bitmap, stretched over dst; dst itself must not be null.
        if (src == null) {
            AssistBitmap.draw(this, bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                    dst.left, dst.top, dst.right, dst.bottom, paint);
        } else {
            AssistBitmap.draw(this, bitmap, src.left, src.top, src.right, src.bottom,
                    dst.left, dst.top, dst.right, dst.bottom, paint);
        }
    }

    @Override
    public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
        // new RectF(dst) converts the int rectangle, so the RectF form handles both cases.
        drawBitmap(bitmap, src, new RectF(dst), paint);
    }

    @Override
    public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
        AssistBitmap.draw(this, bitmap, matrix, paint);
    }

    /**
     * Draws texture tinted with the paint colour.
     */
    public void drawTexture(ITexture texture, Rect src, Rect dst, Paint paint) {
        // Here src must be non-null, since both rectangles are dereferenced.
        AssistBitmap.drawTexture(this, texture, src.left, src.top, src.right, src.bottom,
                dst.left, dst.top, dst.right, dst.bottom, paint);
    }

    /**
     * Draws a rendered text at (x, y), the top left of the texture, in the paint colour.
     */
    public void drawTextTexture(TextCache.TextTexture texture, float x, float y, Paint paint) {
        // The destination equals the texture's size, so the text is drawn unscaled.
        AssistBitmap.drawTextTexture(this, texture, 0, 0, texture.getWidth(), texture.getHeight(),
                x, y, x + texture.getWidth(), y + texture.getHeight(), paint);
    }

    /**
     * A bitmap without a nine-patch chunk is stretched over dst.
     */
    @Override
    public void drawPatch(NinePatch patch, Rect dst, Paint paint) {
        drawPatch(patch, new RectF(dst), paint);
    }

    @Override
    public void drawPatch(NinePatch patch, RectF dst, Paint paint) {
        Bitmap bitmap = patch.getBitmap();
        // The chunk describes the stretchable regions of a nine-patch image; without it there are
        // no regions to stretch by.
        byte[] chunk = bitmap.getNinePatchChunk();
        if (chunk == null) {
            drawBitmap(bitmap, null, dst, paint);
        } else {
            AssistPatch.draw(this, bitmap, chunk, dst, paint);
        }
    }

    @Override
    public void drawText(String text, float x, float y, Paint paint) {
        AssistText.draw(this, text, x, y, paint);
    }

    @Override
    public void drawPosText(char[] text, int index, int count, float[] pos, Paint paint) {
        AssistText.drawPosText(this, text, index, count, pos, paint);
    }

    /**
     * Supplies new canvases to the shared pool through createElement.
     */
    static class CanvasPool extends ElementPool<GLES20RecordingCanvas> {
        @Override
        public GLES20RecordingCanvas createElement() {
            return new GLES20RecordingCanvas();
        }
    }
}
