/*
 * Pooled texture-model context for nine-patch drawing that owns its own vertex and UV buffers.
 * acquire() and release() pair up, with release resetting before pooling.
 */
package com.cmcm.gl.engine.command.context;

import com.cmcm.gl.engine.Engine;
import com.cmcm.gl.engine.renderer.GLRendererCounter;
import com.cmcm.gl.engine.utils.ElementPool;
import com.cmcm.gl.engine.vos.buffer.UVBuffer;
import com.cmcm.gl.engine.vos.buffer.VertexBuffer;

public class NinePatchModelRenderContext extends TextureModelRenderContext {
	
	private static RenderContextPool mPool = new RenderContextPool();
	
	public static NinePatchModelRenderContext acquire() {
		return mPool.acquire();
	}

	@Override
	public void onContextRelease(){
		release(this);
	}
	
	public static void release(NinePatchModelRenderContext element) {
		element.reset();
		mPool.release(element);
	}
	
	static class RenderContextPool extends ElementPool<NinePatchModelRenderContext> {
		
		/**
		 * Counts instances built by this pool, alongside the global counter.
		 */
		public static int COUNT = 0;
		
		@Override
		public NinePatchModelRenderContext createElement() {
			GLRendererCounter.COUNT_ELEMENT_NINE_PATCH_CONTEXT++;
			NinePatchModelRenderContext renderContext = new NinePatchModelRenderContext();
			// reset() later nulls engine and only this factory sets it, so reused instances return
			// with engine null.
			renderContext.engine = Engine.getInstance();
			COUNT++;
			return renderContext;
		}
	}
	
	public NinePatchModelRenderContext() {
		// Allocated once per instance and untouched by reset(), so pooled instances keep these
		// buffers and whatever they last held.
		this.point = new VertexBuffer(16);
		this.uv = new UVBuffer(16);
	}
	
	public VertexBuffer point;
	public UVBuffer uv;
}
