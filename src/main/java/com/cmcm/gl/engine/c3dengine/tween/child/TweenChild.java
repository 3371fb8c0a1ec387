/*
 * Base for tween children stepped by Tween. Each subclass advances on onStep and reads the shared
 * command field to pause and resume.
 */
package com.cmcm.gl.engine.c3dengine.tween.child;

import com.cmcm.gl.engine.c3dengine.tween.TweenParam;

public abstract class TweenChild {
	
	//command
	public static final int COMMAND_NONE = 0;
	public static final int COMMAND_PAUSE = 1;
	public static final int COMMAND_RESUME = 2;
	
	/**
	 * Set by onPause or onResume. The next onStep reads it, returns early on PAUSE and turns
	 * RESUME back into NONE.
	 */
	public int command = COMMAND_NONE;
	
	public boolean isKilled = false;


	
	abstract public TweenParam getTweenParam();
	
	abstract public void onStep();
	
	abstract public void setTimeoutRunnable(Runnable runnable);
	abstract public Runnable getTimeoutRunnable();

	abstract public void onPause();
	abstract public void onResume();

}
