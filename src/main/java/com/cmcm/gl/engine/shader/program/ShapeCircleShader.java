package com.cmcm.gl.engine.shader.program;

import android.opengl.GLES20;

import com.cmcm.gl.engine.shader.TextureShader;

/**
 * A filled disc drawn inside a quad's texture space: the centre is uv (0.5, 0.5) and the edge
 * radius 0.5, softened over the last u_antiAlias of the radius. The colour is premultiplied.
 */
public class ShapeCircleShader extends TextureShaderProgram {
    private static final String FRAGMENT_SHADER = "precision mediump float;\n" +
            "uniform vec4 u_color;\n" +
            "uniform float u_antiAlias;\n" +
            "varying vec2 v_texCoord;\n" +
            "void main() {\n" +
            "float distance = length(v_texCoord - vec2(0.5));\n" +
            "gl_FragColor = u_color * (1.0 - smoothstep(0.5 - u_antiAlias, 0.5, distance));\n" +
            "}\n";

    public int handleColor = -1;
    private int mAntiAliasHandle = -1;

    public ShapeCircleShader() {
        this(FRAGMENT_SHADER);
    }

    protected ShapeCircleShader(String fragmentShader) {
        super(TextureShader.VERTEX_TEXTURE, fragmentShader);
    }

    @Override
    public boolean onProgramCreated() {
        boolean result = super.onProgramCreated();
        handleColor = muColorHandle;
        mAntiAliasHandle = getUniformLocation("u_antiAlias");
        return result;
    }

    /**
     * Width of the soft edge as a fraction of the quad width; call while bound.
     */
    public void setAntiAlias(float antiAlias) {
        GLES20.glUniform1f(mAntiAliasHandle, antiAlias);
    }
}
