/*
 * After each link, onProgramCreated() looks up every optional uniform and stores its handle, so
 * handles for absent names keep -1. It then calls onShaderCreated() for subclass lookups. Each
 * bind resets the texture-unit counter. bindTexture() then hands out units in order, and
 * glTexture() turns a unit into its GL constant. Subclasses hook in at onShaderCreated(),
 * onShaderBind() and onShaderUnbind().
 */
package com.cmcm.gl.engine.shader.program;

import android.opengl.GLES20;

import com.cmcm.gl.engine.c3dengine.api.CEngine;
import com.cmcm.gl.engine.c3dengine.primitives.Object3d;
import com.cmcm.gl.engine.shader.utils.ShaderUtils;

/**
 * A texture program that may also declare the model-view, normal, transposed model-view and
 * projection matrices (MATRIX_MV, MATRIX_IT_MV, MATRIX_T_MV, MATRIX_P), a light direction
 * (u_lightDir), a time vector (u_time) and up to three samplers (texture0, textureCubemap0,
 * textureNormal0). Object3d feeds every handle that is not -1. Subclasses add their own names in
 * onShaderCreated and their own uniforms in onShaderBind.
 */
public class AdvanceShader extends TextureShaderProgram {
    public int muModelViewMatrixHandle = -1;
    public int muNormalMatrixHandle = -1;
    public int muMATRIX_T_MVHandle = -1;
    public int muMATRIX_P_Handle = -1;
    public int muLightDirHandle = -1;
    public int muTimeHandle = -1;
    public int muTextureHandle0 = -1;
    public int muTextureCubemapHandle0 = -1;
    public int muTextureNormalHandle0 = -1;

    /**
     * Next texture unit to hand out in the current draw.
     */
    private int mTextureUnit = 0;

    public AdvanceShader() {
    }

    public AdvanceShader(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    /**
     * Sources from raw resources, read through the engine's context.
     */
    public AdvanceShader(int vertexResId, int fragmentResId) {
        // Sources are read at construction, so the engine context must already be available.
        super(ShaderUtils.loadText(CEngine.getContext(), vertexResId),
                ShaderUtils.loadText(CEngine.getContext(), fragmentResId));
    }

    @Override
    public boolean onProgramCreated() {
        // The base lookups run first, and the result is always reported as true whatever super
        // returned.
        super.onProgramCreated();
        muModelViewMatrixHandle = getUniformLocation("MATRIX_MV");
        muNormalMatrixHandle = getUniformLocation("MATRIX_IT_MV");
        muMATRIX_T_MVHandle = getUniformLocation("MATRIX_T_MV");
        muMATRIX_P_Handle = getUniformLocation("MATRIX_P");
        muLightDirHandle = getUniformLocation("u_lightDir");
        muTimeHandle = getUniformLocation("u_time");
        muTextureHandle0 = getUniformLocation("texture0");
        muTextureCubemapHandle0 = getUniformLocation("textureCubemap0");
        muTextureNormalHandle0 = getUniformLocation("textureNormal0");
        // Called after the standard lookups, so a subclass can read those handles here.
        onShaderCreated();
        return true;
    }

    /**
     * Every draw binds the program first, so texture units are handed out from 0 again.
     */
    @Override
    protected void onProgramBind() {
        mTextureUnit = 0;
    }

    /**
     * Runs once after the program is linked and the standard handles are looked up.
     */
    public void onShaderCreated() {
    }

    /**
     * Runs on every draw of target, after the standard uniforms are set.
     */
    public void onShaderBind(Object3d target) {
    }

    /**
     * Runs after every draw.
     */
    public void onShaderUnbind() {
    }

    /**
     * True when the program samples one of texture0, textureCubemap0 or textureNormal0, which are
     * then bound each to its own unit.
     */
    public boolean isAdvanceTextureShader() {
        // A program that declares only textureNormal0 still counts.
        return muTextureHandle0 != -1 || muTextureCubemapHandle0 != -1 || muTextureNormalHandle0 != -1;
    }

    /**
     * The next free texture unit of the current draw: 0, 1, 2...
     */
    public int bindTexture() {
        // Post-increment: the first call in a draw returns 0 and the next 1, so
        // glTexture(bindTexture()) gives GL_TEXTURE0, then GL_TEXTURE1.
        return mTextureUnit++;
    }

    public static int glTexture(int unit) {
        return GLES20.GL_TEXTURE0 + unit;
    }
}
