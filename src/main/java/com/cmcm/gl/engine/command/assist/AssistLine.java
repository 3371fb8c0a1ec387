/*
 * Draws a straight line as a textured quad whose strip texture comes from a per-paint line cache.
 * draw rotates and translates the canvas so the quad's vertical axis lies along the segment. It
 * bakes the resulting vertex matrix into a pooled TextureModelRenderContext, queues it and
 * restores the canvas. At render time prepareDraw combines the recorded matrix and alpha with the
 * view's. applyDraw picks a shader from color and alpha, binds the texture and buffer-backed
 * geometry, and issues one indexed triangle draw.
 */
package com.cmcm.gl.engine.command.assist;

import android.graphics.Paint;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.cmcm.gl.engine.cache.LineCache;
import com.cmcm.gl.engine.command.assist.utils.AssistUtils;
import com.cmcm.gl.engine.command.context.RenderContext;
import com.cmcm.gl.engine.command.context.TextureModelRenderContext;
import com.cmcm.gl.engine.command.node.RenderCommand;
import com.cmcm.gl.engine.command.renderable.TextureModelRenderable;
import com.cmcm.gl.engine.renderer.GLRendererCounter;
import com.cmcm.gl.engine.shader.TextureShader;
import com.cmcm.gl.engine.view.RenderProperties;
import com.cmcm.gl.engine.vos.Color4;
import com.cmcm.gl.util.VectorUtils;
import com.cmcm.gl.view.GLES20RecordingCanvas;

public class AssistLine {
    public static String TAG = "AssistBitmap";
    /**
     * One renderable instance serves every queued line; all per-line data lives on the context.
     */
    private static RRendererLine mRRendererLine = new RRendererLine();

    public static void draw(GLES20RecordingCanvas canvas, float startX, float startY, float stopX, float stopY, Paint paint) {

        LineCache.LineTexture texture = LineCache.getTexture(paint);
        // This save pairs with the restore after the op is queued, so the translate and rotate
        // affect only this line's matrix and not later drawing.
        canvas.save();
        float angle = VectorUtils.calAngle(startX,startY,stopX,stopY);
        // The segment length becomes the quad's height, while its width is the strip texture's
        // width.
        float height = VectorUtils.calDistance(startX,startY,stopX,stopY);

        // Shifting left by half the texture width centers the strip on the start point. E.g.
        // startX 50 with a 4-pixel texture puts the quad between x 48 and 52.
        canvas.translate(startX -  texture.getWidth() / 2, startY);
        // The quad extends along its own y axis, so 90 degrees are taken off the segment angle to
        // turn it onto the segment's direction.
        canvas.rotate(angle - 90f);

        TextureModelRenderContext context = TextureModelRenderContext.acquire();
        if(paint != null) {
            context.color.set(paint.getColor());
            context.alpha = 1f;
        }
        context.texture = texture;
        // Builds the quad's vertex data from the rotated canvas matrix, spanning texture width by
        // segment length from the translated origin.
        AssistUtils.calRectVertexMatrix(canvas.getCanvasMatrix().matrix, canvas.getCanvasMatrix().topIndex, context, 0f, 0f, texture.getWidth(), height);

        RenderCommand command = RenderCommand.acquire();
        command.context = context;
        command.renderable = mRRendererLine;
        canvas.addOp(command);


        canvas.restore();


    }


    private static class RRendererLine extends TextureModelRenderable {
        @Override
        public void prepareDraw(int flags, RenderContext context, RenderProperties properties) {
            TextureModelRenderContext ctx = (TextureModelRenderContext) context;
            Matrix.multiplyMM(ctx.calMatrix, 0, properties.matrix, 0, ctx.matrix, 0);
            // Effective alpha is the view's alpha times the line's, e.g. 0.5 × 1 = 0.5. applyDraw
            // uses it to choose the shader.
            ctx.calAlpha = properties.calAlpha * ctx.alpha;
            context.onContextPrepare();
            if(properties.skipOverstepDecide){
                ctx.calDoubleSideEnabled = true;//can see outside of display
            }else{
                ctx.calDoubleSideEnabled = false;//only can see inside of display
            }
        }

        @Override
        public void applyDraw(int flags, RenderContext context) {

            TextureModelRenderContext ctx = (TextureModelRenderContext) context;
            prepareResource(ctx);
            Color4 color = ctx.color;
            // A fully transparent line returns before any shader or GL state is touched.
            if(ctx.calAlpha == 0){
                return;
            }
            // A color tints the texture, using the filtered variant when a color filter is set.
            // Exactly 1 alpha uses the plain shader, and any other alpha uses the alpha shader
            // with calAlpha as a uniform.
            if(color.hasColor()) {
                color.updateCalAlpha(ctx.calAlpha);
                if(ctx.hasColorFilter) {
                    ctx.shader = TextureShader.COLORFILTERTEXTURE;
                }else{
                    ctx.shader = TextureShader.COLORTEXTURE;
                }
                ctx.shader.bind();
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
            // Uploads the combined matrix to the shader just bound, so it must follow bind.
            GLES20.glUniformMatrix4fv(ctx.shader.muMVPMatrixHandle, 1, false, ctx.calMatrix, 0);
			/*
			 * 设置纹理状态
			 */
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ctx.texture.getID());
			/*
			 * 定点坐标
			 */
            //激活顶点缓冲区
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,ctx.vertex.getVertBufferIndex());

            // Positions are 3 floats per vertex from the vertex buffer at offset 0. The attribute
            // keeps referring to that buffer after GL_ARRAY_BUFFER is unbound below.
            GLES20.glEnableVertexAttribArray(ctx.shader.maPositionHandle);
            GLES20.glVertexAttribPointer
                    (
                            ctx.shader.maPositionHandle,
                            3,
                            GLES20.GL_FLOAT,
                            false,
                            0,
                            0);
            //关闭顶点缓冲区
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,0);
			/*
			 * 纹理坐标
			 */
            //激活纹理缓冲区
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,ctx.vertex.getTexCoordsBufferIndex());

            // Texture coordinates are 2 floats per vertex from the separate tex-coord buffer,
            // which is bound just before this call.
            GLES20.glVertexAttribPointer
                    (
                            ctx.shader.maTextureHandle,
                            2,
                            GLES20.GL_FLOAT,
                            false,
                            0,
                            0);
            //激活纹理
            GLES20.glEnableVertexAttribArray(ctx.shader.maTextureHandle);
            //关闭纹理缓冲区
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,0);

            //激活索引缓冲区
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER,ctx.vertex.getFaceBufferIndex());
            //真实的画图
            GLES20.glDrawElements
                    (
                            GLES20.GL_TRIANGLES,
                            ctx.vertex.getFaceCount(),
                            GLES20.GL_UNSIGNED_SHORT,
                            0);

            // Reports this texture draw, with its id and size, to GLRendererCounter under this
            // class's tag.
            GLRendererCounter.onDrawTexture(TAG, ctx.texture.getID(), ctx.texture.getWidth(), ctx.texture.getHeight());

            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER,0);

            // Disabling both attribute arrays leaves no enabled arrays behind for the next
            // renderable, which may use other shaders and handles.
            GLES20.glDisableVertexAttribArray(ctx.shader.maPositionHandle);
            GLES20.glDisableVertexAttribArray(ctx.shader.maTextureHandle);


        }
    }

}
