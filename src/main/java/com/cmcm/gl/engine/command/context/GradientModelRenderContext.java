/*
 * Pooled texture-model context that adds a gradient description. Instances come from their own
 * pool, separate from the parent class's pool.
 */
package com.cmcm.gl.engine.command.context;

import com.cmcm.gl.engine.Engine;
import com.cmcm.gl.engine.cache.GradientCache;
import com.cmcm.gl.engine.utils.ElementPool;

public class GradientModelRenderContext extends TextureModelRenderContext {
	
	private static RenderContextPool mPool = new RenderContextPool();
	
	static class RenderContextPool extends ElementPool<GradientModelRenderContext> {

		@Override
		public GradientModelRenderContext createElement() {
			GradientModelRenderContext renderContext = new GradientModelRenderContext();
			// Only set here; super.reset() nulls engine, so an instance reset and handed out again
			// has no engine until a caller sets one.
			renderContext.engine = Engine.getInstance();
			return renderContext;
		}
	}
	
	public GradientCache.GradientDescription description;

	@Override
	public void reset() {
		super.reset();
		description = null;
	}

	@Override
	public void onContextRelease(){
		// The qualified call sends the object to this class's pool rather than
		// TextureModelRenderContext's.
		GradientModelRenderContext.release(this);
	}
	
	public static GradientModelRenderContext acquire() {
		return mPool.acquire();
	}
	
	public static void release(GradientModelRenderContext element) {
		element.reset();
		mPool.release(element);
	}
	
	public void setDescription(GradientCache.GradientDescription description) {
		this.description = description;
	}

}
