/*
 * Creates and destroys EGL contexts that share with no other context, optionally requesting a
 * client API version through the attribute list.
 */
package com.cmcm.gl.engine.c3dengine.wallpaper;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

class DefaultContextFactory implements EGLContextFactory
{
	private int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

	public EGLContext createContext( EGL10 egl, EGLDisplay display, EGLConfig eglConfig, int version )
	{
		int[] attrib_list =
		{ EGL_CONTEXT_CLIENT_VERSION, version, EGL10.EGL_NONE };

		// Version 0 passes a null list so EGL uses its default; version 2 sends {0x3098, 2,
		// EGL_NONE}, where EGL_NONE ends the list.
		return egl.eglCreateContext( display, eglConfig, EGL10.EGL_NO_CONTEXT, version != 0 ? attrib_list : null );
	}

	public void destroyContext( EGL10 egl, EGLDisplay display, EGLContext context )
	{
		egl.eglDestroyContext( display, context );
	}
}
