package com.cmcm.gl.engine.shader.program;

import android.opengl.GLES20;

/**
 * A ring between two radii, both as fractions of the quad width; each edge fades outward over
 * u_antiAlias.
 */
public class ShapeArcShader extends ShapeCircleShader {
    private static final String FRAGMENT_SHADER = "precision mediump float;\n" +
            "uniform vec4 u_color;\n" +
            "uniform float u_antiAlias;\n" +
            "uniform float u_radiusOutside;\n" +
            "uniform float u_radiusInside;\n" +
            "varying vec2 v_texCoord;\n" +
            "void main() {\n" +
            "float distance = length(v_texCoord - vec2(0.5));\n" +
            "float inside = smoothstep(u_radiusInside, u_radiusInside + u_antiAlias, distance);\n" +
            "float outside = 1.0 - smoothstep(u_radiusOutside, u_radiusOutside + u_antiAlias, distance);\n" +
            "gl_FragColor = u_color * (inside * outside);\n" +
            "}\n";

    private int mRadiusOutsideHandle = -1;
    private int mRadiusInsideHandle = -1;

    public ShapeArcShader() {
        super(FRAGMENT_SHADER);
    }

    @Override
    public boolean onProgramCreated() {
        mRadiusOutsideHandle = getUniformLocation("u_radiusOutside");
        mRadiusInsideHandle = getUniformLocation("u_radiusInside");
        return super.onProgramCreated();
    }

    public void setRadiusOutside(float radius) {
        GLES20.glUniform1f(mRadiusOutsideHandle, radius);
    }

    public void setRadiusInside(float radius) {
        GLES20.glUniform1f(mRadiusInsideHandle, radius);
    }
}
