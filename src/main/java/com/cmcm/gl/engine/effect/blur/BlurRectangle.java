/*
 * Draws one textured rectangle for a blur animation frame. It shows either a single blur level or
 * a mix of two adjacent levels. Callers set texture0, texture1, lerp and shadowAlpha, and setSize
 * fixes the geometry. draw picks a single-texture shader when lerp is exactly 0 or 1 and the
 * two-texture mixing shader otherwise. Both paths unbind texture unit 0 afterwards.
 */
package com.cmcm.gl.engine.effect.blur;

import android.opengl.GLES20;

import com.cmcm.gl.engine.command.assist.AssistBitmap;
import com.cmcm.gl.engine.renderer.GLRendererCounter;
import com.cmcm.gl.engine.shader.BlurShaderManager;
import com.cmcm.gl.engine.shader.TextureShader;
import com.cmcm.gl.engine.shader.program.TextureShaderProgram;
import com.cmcm.gl.engine.shader.utils.ShaderUtils;
import com.cmcm.gl.engine.view.RenderProperties;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

//逐帧模糊时用，模糊的每一帧所产生的图像切图的造型类
public class BlurRectangle {

    protected FloatBuffer mBufVertices;
    protected FloatBuffer mBufTexCoords;
    // 绑定2个不同精度的fboTextureID到画笔，当lerp在0-1之间时，进行融合
    public int texture0 = -1;
    public int texture1 = -1;
    /**
     * Blend factor between texture0 (0) and texture1 (1).
     */
    public float lerp = 0.0F;
    /**
     * Subtracted from 255 in the last three color arguments, e.g. 72 gives 183 for each.
     */
    public int shadowAlpha = 0;
    protected int VerticesCount = 6;

    public BlurRectangle() {
        // 6 vertices × 3 floats × 4 bytes = 72 bytes in native order, as GL reads it.
        ByteBuffer vbb = ByteBuffer.allocateDirect(VerticesCount * 3 * 4);
        vbb.order(ByteOrder.nativeOrder());
        mBufVertices = vbb.asFloatBuffer();
        mBufVertices.position(0);

        // 6 × 2 floats × 4 bytes = 48 bytes of texture coordinates.
        ByteBuffer tbb = ByteBuffer.allocateDirect(VerticesCount * 2 * 4);
        tbb.order(ByteOrder.nativeOrder());
        mBufTexCoords = tbb.asFloatBuffer();
        mBufTexCoords.position(0);

        // The vertex at the origin takes v = 1 and the bottom edge takes v = 0, so the texture is
        // flipped vertically across the quad.
        float textCoords[] = {
                0, 1,//0,1左下
                0, 0,//0,0
                1, 1,//1,1
                1, 1,//1,1
                0, 0,//0,0
                1, 0,//1,0右上
        };

        mBufTexCoords.put(textCoords);
        mBufTexCoords.position(0);
        // A unit quad until the caller passes the real framebuffer size.
        setSize(1, 1);
    }

    /**
     * Two triangles span x from 0 to width and y from 0 down to -height, matching the texture
     * coordinate order set in the constructor.
     */
    public void setSize(float width, float height) {
        float textureW = width / 2;
        float textureH = height / 2;
        float vertices[] = {
                0,0,0,//0,1左下
                0,-height,0,//0,0
                width,0,0,//1,1
                width,0,0,//1,1
                0,-height,0,//0,0
                width,-height,0,//1,0右上
        };
        // Writes from position 0 and rewinds, so every call overwrites the previous geometry in
        // place.
        mBufVertices.put(vertices);
        mBufVertices.position(0);
    }

    public void draw(final RenderProperties properties) {
        // Exact endpoints need one texture only: lerp 1 draws texture1, lerp 0 draws texture0.
        if (lerp == 1 || lerp == 0) {
            TextureShaderProgram shaderProgram = TextureShader.COLORTEXTURE;
            shaderProgram.bind();
            //传入Uniform
            GLES20.glUniformMatrix4fv(shaderProgram.muMVPMatrixHandle, 1, false, properties.matrix, 0);
            shaderProgram.glVertexPointer(3, GLES20.GL_FLOAT, false, 0, mBufVertices);
            shaderProgram.glTexCoordPointer(2, GLES20.GL_FLOAT, false, 0, mBufTexCoords);

            shaderProgram.uniformColor(255, 255 - shadowAlpha, 255 - shadowAlpha, 255 - shadowAlpha);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            int textureId = lerp == 1 ? texture1 : texture0;
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            // Reports the draw to the frame counter under AssistBitmap.TAG.
            GLRendererCounter.onDrawTexture(AssistBitmap.TAG, textureId, 0, 0);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, VerticesCount);
            shaderProgram.glDisableVertexPointer();
            shaderProgram.glDisableCoordPointer();
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        } else if (texture0 != -1 && texture1 != -1) {
            TextureShaderProgram shaderProgram = BlurShaderManager.MULTITEXTURE;
            shaderProgram.bind();
            // Passes lerp to the mixing shader, which blends unit 0 (texture0) and unit 1
            // (texture1).
            BlurShaderManager.MULTITEXTURE.mix(lerp);
            //传入Uniform
            GLES20.glUniformMatrix4fv(shaderProgram.muMVPMatrixHandle, 1, false, properties.matrix, 0);
            shaderProgram.glVertexPointer(3, GLES20.GL_FLOAT, false, 0, mBufVertices);
            shaderProgram.glTexCoordPointer(2, GLES20.GL_FLOAT, false, 0, mBufTexCoords);
            ShaderUtils.debugCheckGlError("");
            shaderProgram.uniformColor(255, 255 - shadowAlpha, 255 - shadowAlpha, 255 - shadowAlpha);
            ShaderUtils.debugCheckGlError("");
            //绑定纹理
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture0);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture1);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, VerticesCount);
            shaderProgram.glDisableVertexPointer();
            shaderProgram.glDisableCoordPointer();
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
    }
}
