package com.cmcm.gl.view;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.cmcm.gl.engine.view.RenderNode;

/**
 * A canvas whose drawing is recorded for the GL thread instead of being rasterized.
 */
public abstract class HardwareCanvas extends Canvas {

    /**
     * Called before the first draw of a recording.
     */
    public abstract int onPreDraw(Rect dirty);

    /**
     * Called after the last draw of a recording.
     */
    public abstract void onPostDraw();

    /**
     * Draws the display list of another node at the current position of this canvas.
     */
    public abstract void drawRenderNode(RenderNode renderNode);
}
