/*
 * Draws a stretchable nine-patch image, optionally through a mask texture, as a 4×4 grid of
 * vertices. The overloads normalise their inputs (Rect, RectF, a serialized chunk or raw divs) and
 * all end in the full draw. That draw takes tint color and alpha from the paint and copies the
 * canvas matrix, translated to the top-left corner. It then fills the context's point and UV
 * buffers so the outer bands keep texel size while the middle stretches. RRendererBitmap binds a
 * shader chosen from color, mask and alpha and draws the grid with the shared nine-patch index
 * buffer.
 */
package com.cmcm.gl.engine.command.assist;

import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.cmcm.gl.engine.cache.TextureCache;
import com.cmcm.gl.engine.command.assist.ninepatch.NinePatchChunk;
import com.cmcm.gl.engine.command.assist.vertex.AssistVertexBuffer;
import com.cmcm.gl.engine.command.context.NinePatchModelRenderContext;
import com.cmcm.gl.engine.command.context.RenderContext;
import com.cmcm.gl.engine.command.node.RenderCommand;
import com.cmcm.gl.engine.command.renderable.TextureModelRenderable;
import com.cmcm.gl.engine.renderer.GLRendererCounter;
import com.cmcm.gl.engine.shader.TextureShader;
import com.cmcm.gl.engine.texture.BitmapTexture;
import com.cmcm.gl.engine.texture.ITexture;
import com.cmcm.gl.engine.vos.Color4;
import com.cmcm.gl.engine.vos.buffer.UVBuffer;
import com.cmcm.gl.engine.vos.buffer.VertexBuffer;
import com.cmcm.gl.view.GLES20RecordingCanvas;
import com.cmcm.gl.widget.GLImageView;

import java.nio.Buffer;

public class AssistPatch {
    public static final String TAG = "AssistPatch";
    /**
     * Shared by all queued patches; per-draw state is on the context.
     */
    private static RRendererBitmap mRRendererBitmap = new RRendererBitmap();

    public static void draw(GLES20RecordingCanvas canvas, Bitmap bitmap, byte[] nine, RectF rect, Paint paint){
        draw(canvas, bitmap, nine, rect.left, rect.top, rect.right, rect.bottom, paint);
    }

    public static void draw(GLES20RecordingCanvas canvas, Bitmap bitmap, byte[] nine, Rect rect, Paint paint){
        draw(canvas, bitmap, nine, rect.left, rect.top, rect.right, rect.bottom, paint);
    }

    public static void draw(GLES20RecordingCanvas canvas, Bitmap bitmap, byte[] nine, float left, float top, float right, float bottom, Paint paint){
        // The deserialized chunk supplies the stretch boundaries on each axis, and the bitmap is
        // turned into a cached texture.
        NinePatchChunk chunk = NinePatchChunk.deserialize(nine);
        BitmapTexture texture = TextureCache.getTexture(bitmap);
        draw(canvas, texture, chunk.mDivX, chunk.mDivY, left, top, right, bottom, paint);
    }

    public static void draw(GLES20RecordingCanvas canvas, ITexture texture, int[] divX, int[] divY, float left, float top, float right, float bottom, Paint paint){
        draw(canvas, texture, null, divX, divY, left, top, right, bottom, paint);
    }

    /**
     * divX and divY hold texel offsets on each axis: entry 0 ends the leading fixed band and entry
     * 1 starts the trailing fixed band.
     */
    public static void draw(GLES20RecordingCanvas canvas, ITexture texture, ITexture mask, int[] divX, int[] divY, float left, float top, float right, float bottom, Paint paint){

        NinePatchModelRenderContext context = NinePatchModelRenderContext.acquire();
        context.mask = mask;//means will use mask texture shader
        if(paint != null) {

            ColorFilter colorFilter = paint.getColorFilter();

            // A PorterDuff color filter on a GLImageView tints with that view's filter color
            // instead of the paint color, and flags the color-filter shader.
            if(colorFilter != null && colorFilter instanceof PorterDuffColorFilter
                    && canvas.getRenderNode().getOwningView() instanceof GLImageView){
                GLImageView imageView = (GLImageView) canvas.getRenderNode().getOwningView();
                int color = imageView.getColorFilterColor();
                context.color.set(color);
                context.alpha = 1f;
                context.hasColorFilter = true;
            }else {
                // Otherwise the paint color is used, except on a GLImageView with no mask, where
                // the color is left as the context holds it.
                if(!(canvas.getRenderNode().getOwningView() instanceof GLImageView) || context.mask != null) {
                    context.color.set(paint.getColor());
                }
                context.alpha = 1f;
            }
        }else{
            context.alpha = 1f;
        }
        context.vertex = AssistVertexBuffer.NINE_PATCH_VERTEX;
        // The paint's alpha decides the final alpha, e.g. alpha 128 gives about 0.502; with no
        // paint it is 1.
        context.alpha = paint != null? paint.getAlpha() / 255f : 1f;
        System.arraycopy(canvas.getCanvasMatrix().matrix, canvas.getCanvasMatrix().topIndex, context.matrix, 0, 16);
        context.texture = texture;
        // Moves the origin to the top-left corner; top is negated because the grid rows below
        // extend toward negative y.
        Matrix.translateM(context.matrix, 0, left, -top, 0f);
        RenderCommand command = RenderCommand.acquire();
        command.context = context;
        command.renderable = mRRendererBitmap;
        int tWidth = texture.getWidth();
        int tHeight = texture.getHeight();
        // Width taken by the two fixed side bands. E.g. a 30-texel texture with divX {10, 20}
        // keeps 10 on the left and 10 on the right, so 20.
        int minimumWidth = divX[0] + (tWidth - divX[1]);
        float width = right - left;
        float height = bottom - top;
        context.width = width;
        context.height = height;
        boolean minimumMode = false;
        // When the target is narrower than both side bands together, the columns fall back to
        // halves so the bands shrink instead of overlapping.
        if (width < minimumWidth) {//bitmap width is too small
            minimumMode = true;
        }
        int ph = 4;
        int pv = 4;
        int pointCount = ph * pv;
        context.vertexCount = pointCount;
        // Rows are the top edge, the bottom of the top band, the top of the bottom band (its texel
        // height kept) and the bottom edge. Rows have no minimum-mode fallback.
        for (int j = 0; j < pv; j++) {

            float vy;
            if (j == 0) {
                vy = 0;
            } else if (j == 1) {
                vy = -divY[0];
            } else if (j == 2) {
                vy = -height + (tHeight - divY[1]);
            } else if (j == 3) {
                vy = -height;
            } else {
                vy = 0;
            }
            for (int i = 0; i < ph; i++) {
                float vx;
                // In minimum mode the two inner columns meet at the middle, e.g. width 15 gives x
                // 0, 7.5, 7.5, 15, leaving the middle column zero wide.
                if (minimumMode) {//minimum mode
                    if (i == 0) {
                        vx = 0;
                    } else if (i == 1) {
                        vx = width / 2;
                    } else if (i == 2) {
                        vx = width / 2;
                    } else if (i == 3) {
                        vx = width;
                    } else {
                        vx = 0;
                    }
                } else {
                    // Normal columns keep the side bands at texel width, e.g. width 100 with the
                    // example above gives x 0, 10, 90, 100.
                    if (i == 0) {
                        vx = 0;
                    } else if (i == 1) {
                        vx = divX[0];
                    } else if (i == 2) {
                        vx = width - (tWidth - divX[1]);
                    } else if (i == 3) {
                        vx = width;
                    } else {
                        vx = 0;
                    }
                }
                // Points are stored in reverse order: row 0 column 0 lands at index 15 and row 3
                // column 3 at index 0. The UV loop uses the same formula, so each point gets its
                // matching coordinate.
                int index = pointCount - j * ph - i - 1;
                context.point.setPX(index, vx, vy, 0f);
            }
        }
        // UV rows and columns use 0, the div offsets and the full texture size, divided by texture
        // size. With tWidth 30 and divX {10, 20}, u runs 0, 1/3, 2/3, 1.
        for (int j = 0; j < pv; j++) {
            int vvy;
            if (j < 1) {
                vvy = 0;
            }else if(j > divY.length) {
                vvy = tHeight;
            }else{
                vvy = divY[j - 1];
            }
            for (int i = 0; i < ph; i++) {
                int index = pointCount - j * ph - i - 1;
                int vvx;
                if (i < 1) {
                    vvx = 0;
                }else if(i > divX.length) {
                    vvx = tWidth;
                }else{
                    vvx = divX[i - 1];
                }
                float u = (float) vvx / tWidth;
                float v = (float) vvy / tHeight;
                context.uv.set(index, u, v);
            }

        }


        // The op is queued only after the point and UV buffers are filled, since the context
        // carries everything the renderer reads.
        canvas.addOp(command);

    }

    static class RRendererBitmap extends TextureModelRenderable {
        @Override
        public void applyDraw(int flags, RenderContext context) {
            NinePatchModelRenderContext ctx = (NinePatchModelRenderContext) context;
            // When allowRenderer is false the op draws nothing.
            if (ctx.allowRenderer) {
                startDraw(ctx);
                prepareResource(ctx);
                Color4 color = ctx.color;
                if (color.hasColor()) {
                    color.updateCalAlpha(ctx.calAlpha);
                    // Mask path: the mask is prepared and bound to texture unit 1 for the mask
                    // shader. The active unit is switched back to 0 below before the main texture
                    // is bound.
                    if(ctx.mask != null) {
                        ctx.mask.prepareTexture();
                        ctx.shader = TextureShader.TEXTUREMASK;
                        ctx.shader.bind();
                        TextureShader.TEXTUREMASK.setTexture();
                        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ctx.mask.getID());
                    }else if(ctx.hasColorFilter){
                        ctx.shader = TextureShader.COLORFILTERTEXTURE;
                        ctx.shader.bind();
                    }else{
                        ctx.shader = TextureShader.COLORTEXTURE;
                        ctx.shader.bind();
                    }
                    // Whichever of the three color shaders was chosen receives the alpha-adjusted
                    // color.
                    ctx.shader.uniformColor(ctx.color.glCalColor);
                }else if(ctx.calAlpha == 1f) {
                    ctx.shader = TextureShader.STANDARD;
                    ctx.shader.bind();
                } else {
                    ctx.shader = TextureShader.ALPHA;
                    ctx.shader.bind();
                    ctx.shader.uniformAlpha(ctx.calAlpha);
                }
                enableRendererFaceMode(ctx);
                GLES20.glUniformMatrix4fv(ctx.shader.muMVPMatrixHandle, 1, false, ctx.calMatrix, 0);
                /*
                 * 设置纹理状态
                 */
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ctx.texture.getID());
                /*
                 * 定点坐标
                 */
                VertexBuffer vertexBuffer = ctx.point;
                ((Buffer) vertexBuffer.buffer()).position(0);
                GLES20.glEnableVertexAttribArray(ctx.shader.maPositionHandle);
                // A java.nio Buffer passed here is read from its current position, so both
                // client-side buffers are rewound first. Each grid point has 3 position floats and
                // 2 UV floats.
                GLES20.glVertexAttribPointer(ctx.shader.maPositionHandle,
                        3,
                        GLES20.GL_FLOAT,
                        false,
                        0,
                        vertexBuffer.buffer());
                /*
                 * 纹理坐标
                 */
                UVBuffer uvBuffer = ctx.uv;
                ((Buffer) uvBuffer.buffer()).position(0);
                GLES20.glVertexAttribPointer(ctx.shader.maTextureHandle, 2, GLES20.GL_FLOAT, false, 0, uvBuffer.buffer());
                GLES20.glEnableVertexAttribArray(ctx.shader.maTextureHandle);
                //激活索引缓冲区
                GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER,ctx.vertex.getFaceBufferIndex());
                //真实的画图
                GLES20.glDrawElements(GLES20.GL_TRIANGLES, ctx.vertex.getFaceCount(), GLES20.GL_UNSIGNED_SHORT, 0);

                // Counts this element draw under the AssistPatch tag.
                GLRendererCounter.onDrawGLElement(TAG);

                // Unbinding the index buffer and disabling both arrays keeps this draw's state
                // from leaking into the next renderable.
                GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER,0);
                GLES20.glDisableVertexAttribArray(ctx.shader.maPositionHandle);
                GLES20.glDisableVertexAttribArray(ctx.shader.maTextureHandle);
                endDraw(ctx);
            }
        }
    }

}
