/*
 * Wraps a GLES20 constant in an enum, so draw code passes a typed value and reads the raw int
 * through glValue().
 */
package com.cmcm.gl.engine.vos;

import android.opengl.GLES20;

/**
 * Primitive type handed to glDrawArrays and glDrawElements.
 */
public enum RenderType {
    TRIANGLES(GLES20.GL_TRIANGLES);

    private final int mGlValue;

    RenderType(int glValue) {
        mGlValue = glValue;
    }

    public int glValue() {
        return mGlValue;
    }
}
