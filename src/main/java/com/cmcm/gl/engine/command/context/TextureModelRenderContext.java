/*
 * Pooled render context for drawing a textured model: blend mode, color and mix settings, shader,
 * texture, mask and custom UVs. acquire() takes an instance from a shared static pool.
 * onContextPrepare() readies the texture through Snapshot, and onContextRelease() resets the
 * instance and returns it.
 */
package com.cmcm.gl.engine.command.context;

import android.graphics.PorterDuff;

import com.cmcm.gl.engine.Engine;
import com.cmcm.gl.engine.renderer.GLRendererCounter;
import com.cmcm.gl.engine.shader.program.TextureShaderProgram;
import com.cmcm.gl.engine.snapshot.Snapshot;
import com.cmcm.gl.engine.texture.ITexture;
import com.cmcm.gl.engine.utils.ElementPool;
import com.cmcm.gl.engine.vos.Color4;

public class TextureModelRenderContext extends StandardRenderContext {

	private static RenderContextPool mPool = new RenderContextPool();
	
	static class RenderContextPool extends ElementPool<TextureModelRenderContext> {

		@Override
		public TextureModelRenderContext createElement() {
			GLRendererCounter.COUNT_ELEMENT_MODEL_CONTEXT++;
			TextureModelRenderContext renderContext = new TextureModelRenderContext();
			renderContext.engine = Engine.getInstance();
			return renderContext;
		}
	}
	
	public PorterDuff.Mode mode;
	
	public boolean hasColorFilter = false;
	
	public boolean customVertexUV;
	
	public final Color4 color = new Color4();

	public boolean shouldUpdateVerticesColor = false;
	
	public boolean mixColor = false;
	
	public float mixLevel = 0.0f;
	
	public TextureShaderProgram shader;
	public ITexture texture;
	public ITexture mask;
	public Engine   engine;
	
	/**
	 * The number of vertexes.
	 */
	public float vertexCount;
	
	/**
	 * Not cleared by reset(), so it holds its previous values whenever customVertexUV is set
	 * again.
	 */
	public float[] vertexUV = new float[8];
	
	/**
	 * Restores the per-draw fields. matrix, calMatrix, clipRect, sourceRect, width, height and
	 * vertexUV keep their old contents. engine becomes null even though only the pool factory
	 * assigns it.
	 */
	public void reset() {
		alpha = 1.0f;
		customVertexUV = false;
		shouldUpdateVerticesColor = false;
		color.reset();
		shader = null;
		texture = null;
		mask = null;
		engine = null;
		vertex = null;
		mode = null;
		mixColor = false;
		hasColorFilter = false;
		mixLevel = 0.0f;
		// Forces the next user to recompute the matrix rather than trust the recycled one.
		isMatrixChanged = true;
	}
	
	@Override
	public void onContextPrepare(){
		if (texture != null) {
			Snapshot.prepareTexture(texture);
		}
	}
	
	@Override
	public void onContextRelease(){
		TextureModelRenderContext.release(this);
	}
	
	public static TextureModelRenderContext acquire() {
		return mPool.acquire();
	}
	
	/**
	 * Subclasses override reset(), so this call clears their extra fields too before the object
	 * enters this class's pool.
	 */
	public static void release(TextureModelRenderContext element) {
		element.reset();
		mPool.release(element);
	}
	
}
