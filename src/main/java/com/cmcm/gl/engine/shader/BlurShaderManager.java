/*
 * Holds the blur and cross-fade programs as shared statics. The static block builds them when the
 * class loads, and init() rebuilds them for each new GL context.
 */
package com.cmcm.gl.engine.shader;

import com.cmcm.gl.engine.shader.program.blur.BlurShader;
import com.cmcm.gl.engine.shader.program.blur.HBlurTextureShader;
import com.cmcm.gl.engine.shader.program.blur.MultiTexShader;
import com.cmcm.gl.engine.shader.program.blur.VBlurTextureShader;

/**
 * The programs of the two-pass blur and of the cross-fade between blur levels.
 */
public class BlurShaderManager {
    public static BlurShader HBLUR;
    public static BlurShader VBLUR;
    public static MultiTexShader MULTITEXTURE;

    /**
     * Replaces the programs with fresh, not yet compiled ones; makes no GL call.
     */
    static void init() {
        HBLUR = new HBlurTextureShader();
        VBLUR = new VBlurTextureShader();
        MULTITEXTURE = new MultiTexShader();
    }

    static {
        init();
    }
}
