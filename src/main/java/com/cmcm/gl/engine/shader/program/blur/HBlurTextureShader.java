/*
 * Horizontal pass of a separable Gaussian blur. The fragment shader sums nine samples along x,
 * from -4 to +4 steps, and onDrawTexture sets the step to one texel of the texture width before
 * each draw. onProgramCreated caches the blurSize location that onDrawTexture writes.
 */
package com.cmcm.gl.engine.shader.program.blur;

import android.opengl.GLES20;

public class HBlurTextureShader extends BlurShader {

    public int mBlurSizeHandle;

    public HBlurTextureShader() {
        String mVertexShader = "uniform mat4 MATRIX_MVP;\n" +
                "attribute vec2 a_texCoord;\n" +
                "attribute vec4 a_position;\n" +
                "attribute vec4 a_color;\n" +
                "varying vec2 v_texCoord;\n" +
                "void main () {\n" +
                "gl_Position = MATRIX_MVP * a_position;\n" +
                "v_texCoord = a_texCoord;\n" +
                "}\n";

        // The nine weights are symmetric and add to 1 (2 × 0.3897706984 + 0.2204586031), so a flat
        // region keeps its brightness.
        String mFragmentShader = "precision mediump float;\n" +
                "uniform sampler2D sTexture;\n" +
                "varying vec2 v_texCoord;\n" +
                "uniform float blurSize;\n" +
                "void main() {\n" +
                "vec4 sum = vec4(0.0);\n" +
                "sum += texture2D(sTexture, vec2(v_texCoord.x - 4.0*blurSize, v_texCoord.y)) * 0.0204001988;\n" +
                "sum += texture2D(sTexture, vec2(v_texCoord.x - 3.0*blurSize, v_texCoord.y)) * 0.0577929595;\n" +
                "sum += texture2D(sTexture, vec2(v_texCoord.x - 2.0*blurSize, v_texCoord.y)) * 0.1215916882;\n" +
                "sum += texture2D(sTexture, vec2(v_texCoord.x - blurSize, v_texCoord.y)) * 0.1899858519;\n" +
                "sum += texture2D(sTexture, vec2(v_texCoord.x, v_texCoord.y)) * 0.2204586031;\n" +
                "sum += texture2D(sTexture, vec2(v_texCoord.x + blurSize, v_texCoord.y)) * 0.1899858519;\n" +
                "sum += texture2D(sTexture, vec2(v_texCoord.x + 2.0*blurSize, v_texCoord.y)) * 0.1215916882;\n" +
                "sum += texture2D(sTexture, vec2(v_texCoord.x + 3.0*blurSize, v_texCoord.y)) * 0.0577929595;\n" +
                "sum += texture2D(sTexture, vec2(v_texCoord.x + 4.0*blurSize, v_texCoord.y)) * 0.0204001988;\n" +
                "gl_FragColor = sum ;\n" +
                "}";
        setVertexShader(mVertexShader);
        setFragmentShader(mFragmentShader);
    }

    @Override
    public void onDrawTexture(int index, int width, int height) {
        // One texel in texture coordinates: width 512 gives 0.001953125, so the taps reach ±4
        // texels; index and height are ignored.
        GLES20.glUniform1f(mBlurSizeHandle, 1.0f / width);
    }

    @Override
    public boolean onProgramCreated() {
        // Looked up by name; -1 if the compiled program has no active blurSize, in which case GL
        // ignores the upload in onDrawTexture.
        mBlurSizeHandle = GLES20.glGetUniformLocation(id, "blurSize");
        return super.onProgramCreated();
    }
}
