/*
 * Pairs a render context with the renderable that draws it, and recycles these pairs through a
 * static pool. acquire hands out an instance and release clears both references before returning
 * it.
 */
package com.cmcm.gl.engine.command.node;

import com.cmcm.gl.engine.command.context.RenderContext;
import com.cmcm.gl.engine.command.renderable.Renderable;
import com.cmcm.gl.engine.utils.ElementPool;

public class RenderCommand {

    public RenderContext context;

    public Renderable renderable;

    private static RenderNodePool mPool = new RenderNodePool();

    public static RenderCommand acquire() {
        return mPool.acquire();
    }

    /**
     * Nulls both fields first so a pooled instance does not keep the last context and renderable
     * reachable while it sits idle.
     */
    public static void release(RenderCommand element) {
        element.context = null;
        element.renderable = null;
        mPool.release(element);
    }

    static class RenderNodePool extends ElementPool<RenderCommand> {
        @Override
        public RenderCommand createElement() {
            return new RenderCommand();
        }
    }

}
