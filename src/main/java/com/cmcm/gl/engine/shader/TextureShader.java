/*
 * Each public static holds one program. Most are built by init() from a vertex source plus
 * FRAGMENT_HEAD and a short body; the rest are subclasses that add a uniform. The static block
 * runs init() when the class loads, and ShaderManager.init() runs it again for a new context. The
 * vertex sources differ only in which attributes they pass on: texture coordinates, per-vertex
 * colour, both or neither. Every fragment body multiplies whole premultiplied colours, so scaling
 * all four channels fades a pixel evenly.
 */
package com.cmcm.gl.engine.shader;

import android.opengl.GLES20;

import com.cmcm.gl.engine.shader.program.ShapeArcShader;
import com.cmcm.gl.engine.shader.program.ShapeCircleShader;
import com.cmcm.gl.engine.shader.program.TextureShaderProgram;

/**
 * The shared programs. Building them makes no GL call: each compiles on its first bind, on the GL
 * thread. Colours are premultiplied, and u_color already carries the draw's alpha.
 */
public class TextureShader {

    /**
     * Position through MATRIX_MVP, texture coordinates handed on; shared with ShapeCircleShader.
     */
    public static final String VERTEX_TEXTURE = "uniform mat4 MATRIX_MVP;\n" +
            "attribute vec4 a_position;\n" +
            "attribute vec2 a_texCoord;\n" +
            "varying vec2 v_texCoord;\n" +
            "void main() {\n" +
            "gl_Position = MATRIX_MVP * a_position;\n" +
            "v_texCoord = a_texCoord;\n" +
            "}\n";

    /**
     * Position only, for flat fills that sample nothing.
     */
    private static final String VERTEX_POSITION = "uniform mat4 MATRIX_MVP;\n" +
            "attribute vec4 a_position;\n" +
            "void main() {\n" +
            "gl_Position = MATRIX_MVP * a_position;\n" +
            "}\n";

    /**
     * Per-vertex colour, interpolated across each triangle.
     */
    private static final String VERTEX_COLOR = "uniform mat4 MATRIX_MVP;\n" +
            "attribute vec4 a_position;\n" +
            "attribute vec4 a_color;\n" +
            "varying vec4 v_color;\n" +
            "void main() {\n" +
            "gl_Position = MATRIX_MVP * a_position;\n" +
            "v_color = a_color;\n" +
            "}\n";

    /**
     * Texture coordinates and per-vertex colour together, for COLORVERTEXTEXTURE.
     */
    private static final String VERTEX_COLOR_TEXTURE = "uniform mat4 MATRIX_MVP;\n" +
            "attribute vec4 a_position;\n" +
            "attribute vec2 a_texCoord;\n" +
            "attribute vec4 a_color;\n" +
            "varying vec2 v_texCoord;\n" +
            "varying vec4 v_color;\n" +
            "void main() {\n" +
            "gl_Position = MATRIX_MVP * a_position;\n" +
            "v_texCoord = a_texCoord;\n" +
            "v_color = a_color;\n" +
            "}\n";

    /**
     * Shared start of every fragment shader that samples the texture. COLOR and COLORVERTEX use
     * their own headers because they read no texture.
     */
    private static final String FRAGMENT_HEAD = "precision mediump float;\n" +
            "uniform sampler2D sTexture;\n" +
            "varying vec2 v_texCoord;\n";

    public static TextureShaderProgram STANDARD;
    public static TextureShaderProgram ALPHA;
    public static TextureShaderProgram COLOR;
    public static TextureShaderProgram COLORFILTERTEXTURE;
    public static TextureShaderProgram COLORTEXTURE;
    public static TextureShaderProgram COLORVERTEX;
    public static TextureShaderProgram COLORVERTEXTEXTURE;
    public static MixColorTextureShader COLORTEXTUREMIX;
    public static MaskTextureShader TEXTUREMASK;
    public static ShapeArcShader SHAPEARC;
    public static ShapeCircleShader SHAPECIRCLE;

    /**
     * Replaces every program with a fresh one, so a new GL context compiles its own.
     */
    static void init() {
        STANDARD = new TextureShaderProgram(VERTEX_TEXTURE, FRAGMENT_HEAD +
                "void main() {\n" +
                "gl_FragColor = texture2D(sTexture, v_texCoord);\n" +
                "}\n");
        // u_alpha scales all four channels, which fades a premultiplied texel evenly.
        ALPHA = new TextureShaderProgram(VERTEX_TEXTURE, FRAGMENT_HEAD +
                "uniform float u_alpha;\n" +
                "void main() {\n" +
                "gl_FragColor = texture2D(sTexture, v_texCoord) * u_alpha;\n" +
                "}\n");
        // The fill colour alone; no texture is read.
        COLOR = new TextureShaderProgram(VERTEX_POSITION, "precision mediump float;\n" +
                "uniform vec4 u_color;\n" +
                "void main() {\n" +
                "gl_FragColor = u_color;\n" +
                "}\n");
        // a colour filter keeps the texture's shape and replaces its colour
        COLORFILTERTEXTURE = new TextureShaderProgram(VERTEX_TEXTURE, FRAGMENT_HEAD +
                "uniform vec4 u_color;\n" +
                "void main() {\n" +
                "gl_FragColor = u_color * texture2D(sTexture, v_texCoord).a;\n" +
                "}\n");
        // Per-channel tint: a u_color of (1, 1, 1, 0.5) draws the texture at half strength.
        COLORTEXTURE = new TextureShaderProgram(VERTEX_TEXTURE, FRAGMENT_HEAD +
                "uniform vec4 u_color;\n" +
                "void main() {\n" +
                "gl_FragColor = texture2D(sTexture, v_texCoord) * u_color;\n" +
                "}\n");
        // Per-vertex colour, faded as a whole by u_alpha.
        COLORVERTEX = new TextureShaderProgram(VERTEX_COLOR, "precision mediump float;\n" +
                "uniform float u_alpha;\n" +
                "varying vec4 v_color;\n" +
                "void main() {\n" +
                "gl_FragColor = v_color * u_alpha;\n" +
                "}\n");
        // A texel of (1, 1, 1, 1), a vertex colour of (1, 0, 0, 1) and u_alpha 0.5 give (0.5, 0,
        // 0, 0.5).
        COLORVERTEXTEXTURE = new TextureShaderProgram(VERTEX_COLOR_TEXTURE, FRAGMENT_HEAD +
                "uniform float u_alpha;\n" +
                "varying vec4 v_color;\n" +
                "void main() {\n" +
                "gl_FragColor = texture2D(sTexture, v_texCoord) * v_color * u_alpha;\n" +
                "}\n");
        COLORTEXTUREMIX = new MixColorTextureShader();
        TEXTUREMASK = new MaskTextureShader();
        SHAPEARC = new ShapeArcShader();
        SHAPECIRCLE = new ShapeCircleShader();
    }

    static {
        init();
    }

    /**
     * Blends the texture toward u_color, inside the texture's shape: level 0 is the texture at
     * the colour's alpha, 1 the flat colour.
     */
    public static class MixColorTextureShader extends TextureShaderProgram {
        /**
         * Stays -1 until the program is linked.
         */
        private int mMixLevelHandle = -1;

        public MixColorTextureShader() {
            // With u_color (1, 0, 0, 1), texel (0.4, 0.4, 0.4, 0.8) and level 0.5, the two terms
            // are (0.4, 0.4, 0.4, 0.8) and (0.8, 0, 0, 0.8), giving (0.6, 0.2, 0.2, 0.8).
            super(VERTEX_TEXTURE, FRAGMENT_HEAD +
                    "uniform vec4 u_color;\n" +
                    "uniform float u_mixLevel;\n" +
                    "void main() {\n" +
                    "vec4 texel = texture2D(sTexture, v_texCoord);\n" +
                    "gl_FragColor = mix(texel * u_color.a, u_color * texel.a, u_mixLevel);\n" +
                    "}\n");
        }

        @Override
        public boolean onProgramCreated() {
            // Looked up once per link, so a new context picks up its own location.
            mMixLevelHandle = getUniformLocation("u_mixLevel");
            return super.onProgramCreated();
        }

        /**
         * Call while bound.
         */
        public void setMixLevel(float level) {
            // The value stays in the program until it is set again, so it must be set before any
            // draw that depends on it.
            GLES20.glUniform1f(mMixLevelHandle, level);
        }
    }

    /**
     * The tinted texture, cut by the alpha of a mask texture over the same coordinates.
     */
    public static class MaskTextureShader extends TextureShaderProgram {
        private int mTextureHandle = -1;
        private int mMaskHandle = -1;

        public MaskTextureShader() {
            // A texel at full alpha under a mask alpha of 0.25 is drawn at a quarter strength.
            super(VERTEX_TEXTURE, FRAGMENT_HEAD +
                    "uniform sampler2D sMask;\n" +
                    "uniform vec4 u_color;\n" +
                    "void main() {\n" +
                    "gl_FragColor = texture2D(sTexture, v_texCoord) * u_color * texture2D(sMask, v_texCoord).a;\n" +
                    "}\n");
        }

        @Override
        public boolean onProgramCreated() {
            mTextureHandle = getUniformLocation("sTexture");
            mMaskHandle = getUniformLocation("sMask");
            return super.onProgramCreated();
        }

        /**
         * Points the texture at unit 0 and the mask at unit 1; call while bound.
         */
        public void setTexture() {
            // Only the sampler units are set; the caller still binds the texture to GL_TEXTURE0
            // and the mask to GL_TEXTURE1.
            GLES20.glUniform1i(mTextureHandle, 0);
            GLES20.glUniform1i(mMaskHandle, 1);
        }
    }
}
