/*
 * Pooled render context for a clip step, carrying the region op, shader, clip rectangle and color.
 * Instances come from acquire() and go back through release(), which resets them first.
 */
package com.cmcm.gl.engine.command.context;

import android.graphics.RectF;
import android.graphics.Region;

import com.cmcm.gl.engine.renderer.GLRendererCounter;
import com.cmcm.gl.engine.shader.program.TextureShaderProgram;
import com.cmcm.gl.engine.utils.ElementPool;
import com.cmcm.gl.engine.vos.Color4;

public class ClipRenderContext extends StandardRenderContext {

	private static RenderContextPool mPool = new RenderContextPool();
	
	static class RenderContextPool extends ElementPool<ClipRenderContext> {

		@Override
		public ClipRenderContext createElement() {
			// Counts each newly built instance, not each acquire.
			GLRendererCounter.COUNT_ELEMENT_CLIP_CONTEXT++;
			return new ClipRenderContext();
		}
	}
	
	public Region.Op op;
	public TextureShaderProgram shader;
	/**
	 * Hides the inherited clipRect, so a StandardRenderContext reference to this object reaches a
	 * different RectF.
	 */
	public RectF clipRect = new RectF();
	public final Color4 color = new Color4();

	@Override
	public void onContextRelease(){
		release(this);
	}
	
	@Override
	public void onContextPrepare(){
	}
	
	/**
	 * clipRect and color are left as they were, so the next user must set them.
	 */
	public void reset() {
		this.op = null;
		shader = null;
		isMatrixChanged = true;
	}
	
	public static ClipRenderContext acquire() {
		return mPool.acquire();
	}
	
	public static void release(ClipRenderContext element) {
		element.reset();
		mPool.release(element);
	}
}
