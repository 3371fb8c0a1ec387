/*
 * Pooled context pointing at a render node, along with scale and scroll values. acquire() hands
 * one out, and release() clears it and returns it to the pool.
 */
package com.cmcm.gl.engine.command.context;

import com.cmcm.gl.engine.renderer.GLRendererCounter;
import com.cmcm.gl.engine.utils.ElementPool;
import com.cmcm.gl.engine.view.RenderNode;

public class RenderNodeContext extends RenderContext {
	
	public float   scaleX;
	public float   scaleY;
	public float   scrollX;
	public float   scrollY;
	
	static class RenderContextPool extends ElementPool<RenderNodeContext> {

		@Override
		public RenderNodeContext createElement() {
			GLRendererCounter.COUNT_ELEMENT_RENDER_NODE_CONTEXT++;
			return new RenderNodeContext();
		}
	}

	private static RenderContextPool mPool = new RenderContextPool();
	
	public RenderNode renderNode;
	@Override
	public void onContextRelease(){
		release(this);
	}
	
	@Override
	public void onContextPrepare(){
		
	}
	
	/**
	 * Only the node reference is cleared. Scale and scroll keep their last values, so each user
	 * must set them again.
	 */
	public void reset() {
		this.renderNode = null;
	}
	
	public static RenderNodeContext acquire() {
		return mPool.acquire();
	}
	
	public static void release(RenderNodeContext element) {
		element.reset();
		mPool.release(element);
	}
	

}
