/*
 * Draws a cross-fade between two textures. The fragment shader samples sTexture0 and sTexture1 at
 * the same coordinate, mixes them by lerp and tints the result with u_color. onProgramCreated
 * caches the sampler and lerp locations, and mix must run while the program is in use.
 */
package com.cmcm.gl.engine.shader.program.blur;

import android.opengl.GLES20;

import com.cmcm.gl.engine.shader.program.TextureShaderProgram;

public class MultiTexShader extends TextureShaderProgram {

    private int mFirstSamplerHandle;
    private int mSecondSamplerHandle;
    private int mLerpHandle;

    public MultiTexShader() {
        String mVertexShader = "uniform mat4 MATRIX_MVP;\n" +
                "attribute vec2 a_texCoord;\n" +
                "attribute vec4 a_position;\n" +
                "varying vec2 v_texCoord;\n" +
                "void main () {\n" +
                "gl_Position = MATRIX_MVP * a_position;\n" +
                "v_texCoord = a_texCoord;\n" +
                "}\n";

        String mFragmentShader = "precision mediump float;\n" +
                "varying vec2 v_texCoord;\n" +
                "uniform sampler2D sTexture0;\n" +
                "uniform sampler2D sTexture1;\n" +
                "uniform vec4 u_color;      \n"+
                "uniform float lerp;\n" +
                "void main() {\n" +
                "vec4 texColorA =  texture2D(sTexture0, v_texCoord);\n" +
                "vec4 texColorB =  texture2D(sTexture1, v_texCoord);\n" +
                "gl_FragColor = u_color*mix(texColorA, texColorB, lerp).rgba;\n" +
                "}";
        setVertexShader(mVertexShader);
        setFragmentShader(mFragmentShader);
    }

    @Override
    public boolean onProgramCreated() {
        mFirstSamplerHandle = getUniformLocation("sTexture0");
        mSecondSamplerHandle = getUniformLocation("sTexture1");
        mLerpHandle = getUniformLocation("lerp");
        return super.onProgramCreated();
    }

    public void mix(float lerp) {
        // The samplers read texture units 0 and 1, so the first image must be bound on unit 0 and
        // the second on unit 1.
        GLES20.glUniform1i(mFirstSamplerHandle, 0);
        GLES20.glUniform1i(mSecondSamplerHandle, 1);
        // GLSL mix gives A*(1-lerp) + B*lerp: lerp 0.25 yields 75% of sTexture0 and 25% of
        // sTexture1, while 0 and 1 show one texture alone.
        GLES20.glUniform1f(mLerpHandle, lerp);
    }
}
