/*
 * Resets TextureShader's programs and then BlurShaderManager's in one call, so a new GL context
 * compiles fresh ones.
 */
package com.cmcm.gl.engine.shader;

/**
 * Called from the renderer constructors, before any GL context exists.
 */
public class ShaderManager {

    /**
     * Replaces all shared programs with fresh, not yet compiled ones; makes no GL call.
     */
    public static void init() {
        TextureShader.init();
        BlurShaderManager.init();
    }
}
