/*
 * Texture program built from caller-supplied sources with one u_blurSize uniform: onProgramCreated
 * caches its location before the superclass hook runs, and glSetBlurSide uploads a value to the
 * program currently in use, so call it after binding.
 */
package com.cmcm.gl.engine.shader.program.blur;

import android.opengl.GLES20;

import com.cmcm.gl.engine.shader.program.TextureShaderProgram;
import com.cmcm.gl.engine.shader.utils.ShaderUtils;

public final class BlurTextureShader extends TextureShaderProgram {
    // uniform locations
    public int mBlurSizeHandle;

    public BlurTextureShader(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    @Override
    public boolean onProgramCreated() {
        mBlurSizeHandle = GLES20.glGetUniformLocation(id, "u_blurSize");
        return super.onProgramCreated();
    }

    public void glSetBlurSide(float blurSize) {
        GLES20.glUniform1f(mBlurSizeHandle, blurSize);
        ShaderUtils.checkGlError("glAttachShader");
    }
}
