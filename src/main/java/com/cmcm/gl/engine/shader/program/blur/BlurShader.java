/*
 * Base for the blur programs; its per-pass onDrawTexture hook does nothing until overridden.
 */
package com.cmcm.gl.engine.shader.program.blur;

import com.cmcm.gl.engine.shader.program.TextureShaderProgram;

public class BlurShader extends TextureShaderProgram {
    public void onDrawTexture(int index, int textWidth, int textHeight) {

    }
}
