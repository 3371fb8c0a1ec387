/*
 * Pooled texture-model context that also carries a graphics command and its params. Preparing
 * forwards to the command, and releasing resets the object and returns it to its own pool.
 */
package com.cmcm.gl.engine.command.context;

import com.cmcm.gl.engine.renderer.GLRendererCounter;
import com.cmcm.gl.engine.utils.ElementPool;
import com.cmcm.gl.graphics.GraphicsCommander;
import com.cmcm.gl.graphics.IGraphicsCommandParams;

public class CommandRenderContext extends TextureModelRenderContext {

	private static CommandContextPool mPool = new CommandContextPool();
	
	static class CommandContextPool extends ElementPool<CommandRenderContext> {

		@Override
		public CommandRenderContext createElement() {
			GLRendererCounter.COUNT_ELEMENT_COMMAND_CONTEXT++;
			return new CommandRenderContext();
		}
	}
	
	public GraphicsCommander command;
	public IGraphicsCommandParams params;

	@Override
	public void onContextRelease(){
		release(this);
	}
	
	@Override
	public void onContextPrepare(){
		if (command != null) {
			command.prepare(this);
		}
	}
	
	@Override
	public void reset() {
		command = null;
		// The params object is released before the reference is dropped, so each params instance
		// is released once per context use.
		if (params != null) {
			params.release();
			params = null;
		}
		// Runs last so the texture-model fields are cleared after the command-specific ones.
		super.reset();
	}
	
	public static CommandRenderContext acquire() {
		return mPool.acquire();
	}
	
	public static void release(CommandRenderContext element) {
		element.reset();
		mPool.release(element);
	}
	
}
