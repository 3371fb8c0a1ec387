/*
 * Model renderable that also readies a texture. The texture, when present, is prepared before the
 * inherited vertex preparation.
 */
package com.cmcm.gl.engine.command.renderable;

import com.cmcm.gl.engine.command.context.StandardRenderContext;
import com.cmcm.gl.engine.command.context.TextureModelRenderContext;

public class TextureModelRenderable extends ModelRenderable {
    @Override
    public void prepareResource(StandardRenderContext context) {
        // A null texture is skipped and only the vertex is prepared; a context that is not a
        // TextureModelRenderContext throws ClassCastException.
        if (((TextureModelRenderContext)context).texture!=null){
            // texture is prepared before the vertex
            ((TextureModelRenderContext)context).texture.prepareRenderer(context);
        }
        super.prepareResource(context);
    }
}
