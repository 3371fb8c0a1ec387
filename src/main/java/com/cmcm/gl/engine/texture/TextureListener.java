/*
 * Listener with one callback, taking no arguments, for a texture becoming invalid.
 */
package com.cmcm.gl.engine.texture;

public interface TextureListener {
    void onTextureInvalidate();
}
