/*
 * Lets the EGL context creation and teardown calls be swapped for another implementation, given
 * the display and config.
 */
package com.cmcm.gl.engine.c3dengine.wallpaper;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * An interface for customizing the eglCreateContext and eglDestroyContext calls.
 */
interface EGLContextFactory
{
	/**
	 * DefaultContextFactory treats version 0 as requesting no specific client version.
	 */
	EGLContext createContext( EGL10 egl, EGLDisplay display, EGLConfig eglConfig, int version );

	void destroyContext( EGL10 egl, EGLDisplay display, EGLContext context );
}
