/*
 * Blurs a texture along the two diagonals. The fragment shader is generated with 15
 * Gaussian-weighted taps, and onDrawTexture sets the step vector to (1/w, 1/h) for pass index 0
 * and to (1/w, -1/h) for any other index.
 */
package com.cmcm.gl.engine.shader.program.blur;

import android.opengl.GLES20;

public class CrossoverBlurTextureShader extends BlurShader {

    public int mTexelWidthOffsetHandle;
    public int mTexelHeightOffsetHandle;

    public CrossoverBlurTextureShader() {
        String mVertexShader = "uniform mat4 MATRIX_MVP;\n" +
                "attribute vec2 a_texCoord;\n" +
                "attribute vec4 a_position;\n" +
                "varying vec2 v_texCoord;\n" +
                "void main () {\n" +
                "gl_Position = MATRIX_MVP * a_position;\n" +
                "v_texCoord = a_texCoord;\n" +
                "}\n";

        // Radius 7 gives 2 * 7 + 1 = 15 taps, from -7 to +7 steps.
        String mFragmentShader = getFragmentShader(7);
        setVertexShader(mVertexShader);
        setFragmentShader(mFragmentShader);
    }

    @Override
    public boolean onProgramCreated() {
        mTexelWidthOffsetHandle = getUniformLocation("uTexelWidthOffset");
        mTexelHeightOffsetHandle = getUniformLocation("uTexelHeightOffset");
        return super.onProgramCreated();
    }

    @Override
    public void onDrawTexture(int index, int width, int height) {
        // For a 256 x 128 texture, pass 0 steps (0.00390625, 0.0078125) per tap and other passes
        // step (0.00390625, -0.0078125), so the two passes cross as diagonal blurs.
        if (index == 0) {
            offset(width, height);
        } else {
            offset(width, -height);
        }
    }

    private void offset(float width, float height) {
        GLES20.glUniform1f(mTexelWidthOffsetHandle, 1.0f / width);
        GLES20.glUniform1f(mTexelHeightOffsetHandle, 1.0f / height);
    }

    // Builds a fragment shader that samples with normalized Gaussian weights
    private static String getFragmentShader(int radius) {
        // sigma is a third of the radius, so the outermost tap sits at 3 sigma; with radius 7,
        // sigma ≈ 2.33 and the edge weight is exp(-4.5) ≈ 1.1% of the centre weight.
        float sigma = 0.3333333f * radius;
        float norm = 1.0f / (float) (Math.sqrt(6.283185958862305) * sigma);
        float expScale = -1.0f / (2.0f * sigma * sigma);
        float sum = 0.0f;
        float[] weights = new float[radius * 2 + 1];

        for (int i = -radius; i <= radius; ++i) {
            weights[i + radius] = (float) Math.pow(2.7182819843292236, i * i * expScale) * norm;
            sum += weights[i + radius];
        }

        // Dividing by the sum makes the weights add to 1, which cancels norm; for radius 7 the
        // centre weight becomes about 0.171 and the edge ones about 0.0019.
        sum = 1.0f / sum;
        for (int i = -radius; i <= radius; ++i) {
            weights[i + radius] *= sum;
        }

        String shader = "precision lowp float;\n" +
                "uniform sampler2D sTexture;\n" +
                "uniform highp float uTexelWidthOffset;\n" +
                "uniform highp float uTexelHeightOffset;\n" +
                "varying vec2 v_texCoord;\n" +
                "void main()\n" +
                "{\n" +
                "vec4 sum = vec4(0.0);\n" +
                "vec2 singleStepOffset = vec2(uTexelWidthOffset,uTexelHeightOffset);\n";
        for (int i = -radius; i <= radius; ++i) {
            shader += "    sum += texture2D(sTexture , v_texCoord + singleStepOffset * float(" + i + ")) * " + weights[i + radius] + ";\n";
        }

        shader += "    gl_FragColor = vec4(sum.r, sum.g, sum.b, sum.a);\n" +
                "}\n";

        return shader;
    }
}
