package com.cmcm.gl.engine.command.context;

/**
 * Base of every render context, declaring the prepare and release hooks.
 */
public abstract class RenderContext {
	
	public boolean allowRenderer = false;
	
	public abstract void onContextRelease();
	public abstract void onContextPrepare();
}
