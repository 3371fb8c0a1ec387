/*
 * A single-method hook; width and height give the size of the texture that textureId names.
 */
package com.cmcm.gl.view.callbacks;

import com.cmcm.gl.engine.view.RenderProperties;

/**
 * Takes over the final draw of a node cached in a frame buffer (layer type 2 or blur): it receives
 * the node's properties (matrix, calAlpha) and the frame buffer texture instead of that texture
 * being drawn on screen. Called on the GL thread.
 */
public interface HardwareDrawCallback {
    void onHardwareDraw(RenderProperties props, int textureId, int width, int height);
}
