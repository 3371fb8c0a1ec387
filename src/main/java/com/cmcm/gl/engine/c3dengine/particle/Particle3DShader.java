/*
 * Provides one lazily built shader program for billboard particles. The vertex stage takes each
 * quad's center from the normal attribute and transforms it by the model-view matrix. It then adds
 * the corner offset in view space, scaled by the matrix's [1][1] entry, so the quad faces the
 * viewer. The fragment stage multiplies the texture color by the vertex color.
 */
package com.cmcm.gl.engine.c3dengine.particle;

import com.cmcm.gl.engine.shader.program.AdvanceShader;

public class Particle3DShader extends AdvanceShader {

    /**
     * Created on the first getShader call and shared by every caller afterward.
     */
    private static AdvanceShader sInstance;


    public Particle3DShader(String vertex, String fragment) {
        super(vertex, fragment);
    }

    /**
     * Builds a plain AdvanceShader from the sources rather than a Particle3DShader.
     */
    public static AdvanceShader getShader() {
        if (sInstance == null) {
            // a_position carries the corner offset and a_normal the particle center; the offset
            // does not go through the model-view rotation.
            String vertex = "precision mediump float;\n" +
                    "attribute vec4 a_position;\n" +
                    "attribute vec4 a_color;\n" +
                    "attribute vec2 a_texCoord;\n" +
                    "attribute vec4 a_normal;\n" +
                    "\n" +
                    "uniform mat4 MATRIX_P;\n" +
                    "uniform mat4 MATRIX_MV;\n" +
                    "\n" +
                    "varying vec2 v_texCoord;\n" +
                    "varying vec4 v_color;\n" +
                    "\n" +
                    "void main()\n" +
                    "{\n" +
                    "\n" +
                    "    v_texCoord = a_texCoord;\n" +
                    "\n" +
                    "    v_color = a_color;\n" +
                    "\n" +
                    "    gl_Position = MATRIX_P * (MATRIX_MV * vec4(a_normal.x, a_normal.y, a_normal.z, 1.0) + vec4(a_position.x * MATRIX_MV[1][1], a_position.y * MATRIX_MV[1][1], a_position.z * MATRIX_MV[1][1], 0.0));\n" +
                    "\n" +
                    "}\n";

            // A white texture, such as the default circle, shows the vertex color unchanged.
            String fragment = "precision mediump float;\n" +
                    "uniform sampler2D u_mainTex;\n" +
                    "varying vec2 v_texCoord;\n" +
                    "varying vec4 v_color;\n" +
                    "\n" +
                    "void main()\n" +
                    "{\n" +
                    "\tvec4 col = texture2D(u_mainTex, v_texCoord)*v_color;\n" +
                    "\tgl_FragColor = col;\n" +
                    "}\n" +
                    "\n";
            sInstance = new AdvanceShader(vertex, fragment);
        }
        return sInstance;
    }


}
