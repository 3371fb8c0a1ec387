/*
 * Runs a two-pass separable blur of a texture into a pair of framebuffers. Both passes draw a
 * shared rectangle vertex buffer with a matrix derived from the scene matrix. blurTexture renders
 * the horizontal pass from the source texture into frameBufferElement2's texture. It then renders
 * the vertical pass from that texture into frameBufferElement1's texture. Finally it restores the
 * default framebuffer. drawRectangle binds the buffers and attributes for one pass. The matrices
 * are static scratch arrays, so calls must not overlap.
 */
package com.cmcm.gl.engine.effect.blur;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.cmcm.gl.engine.Engine;
import com.cmcm.gl.engine.buffer.FrameBufferElement;
import com.cmcm.gl.engine.command.assist.vertex.AssistVertexBuffer;
import com.cmcm.gl.engine.command.assist.vertex.StandardVertexBuffer;
import com.cmcm.gl.engine.matrix.MatrixStack;
import com.cmcm.gl.engine.shader.program.TextureShaderProgram;
import com.cmcm.gl.engine.shader.program.blur.BlurShader;
import com.cmcm.gl.engine.shader.utils.ShaderUtils;

public class GaussianBlurUtils {
    private static final String TAG_BLUR = "TAG_BLUR";
    private static float []tempGLMatrix = new float[16];
    private static int []mViewPortSize = new int[4];
    //对纹理进行高斯模糊，把结果存储到另外一个FBO里
    public static void blurTexture(BlurShader horizontalBlurShader,
                                   BlurShader verticalBlurShader,
                                   int sourceTexture,
                                   FrameBufferElement frameBufferElement1,
                                   FrameBufferElement frameBufferElement2,
                                   int texWidth,
                                   int texHeight) {
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, mViewPortSize, 0);

        int width = texWidth;
        int height = texHeight;
        // Identity times rSceneMatrix leaves a copy of the scene matrix that can be modified
        // freely.
        Matrix.setIdentityM(tempGLMatrix,0);
        Matrix.multiplyMM(tempGLMatrix, 0, MatrixStack.rSceneMatrix, 0, tempGLMatrix, 0);
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        // Scales the reference rectangle to texWidth×texHeight.
        float scaleX = width/AssistVertexBuffer.RECT_VERTEX.width();
        float scaleY = height/AssistVertexBuffer.RECT_VERTEX.height();
        StandardVertexBuffer vertexBuffer = AssistVertexBuffer.RECT_VERTEX_OVERTURN;
        vertexBuffer.prepare();
        // Shifts the rectangle down by screen height minus blur height. For example, a 1920 px
        // screen and 64 px target gives a translation of -1856.
        int yDistance = Engine.getInstance().getRenderer().getRenderInfo().getScreenHeight()-height;
        Matrix.translateM(tempGLMatrix,0,0,-yDistance,0);
        Matrix.scaleM(tempGLMatrix,0,scaleX,scaleY,1);
        ShaderUtils.debugCheckGlError(TAG_BLUR);

        // Pass 1 target: framebuffer 1's object with framebuffer 2's texture attached, so the
        // horizontal result lands in frameBufferElement2's texture.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferElement1.getFrameBufferId());
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, frameBufferElement2.getTextureId(), 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        ShaderUtils.debugCheckGlError(TAG_BLUR, frameBufferElement2.getTextureId(), frameBufferElement1.getFrameBufferId());

        horizontalBlurShader.bind();
        horizontalBlurShader.onDrawTexture(0, width, height);
        drawRectangle(horizontalBlurShader, tempGLMatrix, sourceTexture, vertexBuffer);
        ShaderUtils.debugCheckGlError(TAG_BLUR);

        // Pass 2 swaps roles: it samples frameBufferElement2's texture and writes into
        // frameBufferElement1's texture, where callers read the final blur.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferElement2.getFrameBufferId());
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, frameBufferElement1.getTextureId(), 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        verticalBlurShader.bind();
        verticalBlurShader.onDrawTexture(1, width, height);
        drawRectangle(verticalBlurShader, tempGLMatrix, frameBufferElement2.getTextureId(), vertexBuffer);
        ShaderUtils.debugCheckGlError(TAG_BLUR, frameBufferElement2.getFrameBufferId(), frameBufferElement1.getTextureId());
        // Returns drawing to the default framebuffer so later rendering does not go into the blur
        // target.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    private static void drawRectangle(TextureShaderProgram shader,
                                      float[] matrix, int textureId, StandardVertexBuffer buffer) {
        //传入Uniform
        GLES20.glUniformMatrix4fv(shader.muMVPMatrixHandle, 1, false, matrix, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // glVertexAttribPointer with offset 0 reads from the currently bound array buffer, so the
        // bind must come before it.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffer.getVertBufferIndex());
        //为属性进行赋值, 传递数据
        GLES20.glEnableVertexAttribArray(shader.maPositionHandle);
        GLES20.glVertexAttribPointer(shader.maPositionHandle, 3,
                GLES20.GL_FLOAT, false, 0, 0);
        // Unbinding after the pointer call is harmless because the attribute keeps the buffer it
        // was set with.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffer.getTexCoordsBufferIndex());
        GLES20.glVertexAttribPointer(shader.maTextureHandle, 2,
                GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glEnableVertexAttribArray(shader.maTextureHandle);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        // Indices are unsigned shorts from the face buffer, and getFaceCount of them are drawn as
        // triangles.
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, buffer.getFaceBufferIndex());
        // 绘制
        GLES20.glDrawElements(GLES20.GL_TRIANGLES,
                buffer.getFaceCount(), GLES20.GL_UNSIGNED_SHORT, 0);
        //解绑
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
        //关闭 绘图相关设置
        GLES20.glDisableVertexAttribArray(shader.maPositionHandle);
        GLES20.glDisableVertexAttribArray(shader.maTextureHandle);
    }

}
