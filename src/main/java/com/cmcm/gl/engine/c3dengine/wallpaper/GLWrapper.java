package com.cmcm.gl.engine.c3dengine.wallpaper;

import javax.microedition.khronos.opengles.GL;

/**
 * An interface for wrapping a GL interface with an alternative implementation.
 */
interface GLWrapper
{
	/**
	 * Wraps a gl interface in another gl interface.
	 * 
	 * @param gl
	 *            a GL interface that is to be wrapped.
	 * @return either the input argument or another GL object that wraps the
	 *         input argument.
	 */
	GL wrap( GL gl );
}
