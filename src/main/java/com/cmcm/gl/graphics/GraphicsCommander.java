package com.cmcm.gl.graphics;

import com.cmcm.gl.engine.command.context.CommandRenderContext;
import com.cmcm.gl.engine.snapshot.Snapshot;
import com.cmcm.gl.engine.texture.ITexture;

/**
 * Base for render commands: prepare() does setup work, then draw() does the actual rendering.
 */
public abstract class GraphicsCommander {

    public GraphicsCommander() {
    }

    /**
     * prepare the render work in this method
     *
     * @param context
     */
    public abstract void prepare(CommandRenderContext context);

    /**
     * real render method
     *
     * @param context
     */
    public abstract void draw(CommandRenderContext context);

    /**
     * Final, so every subclass sends texture preparation through Snapshot.
     */
    public final void prepareTexture(ITexture texture) {
        Snapshot.prepareTexture(texture);
    }
}
