package com.cmcm.gl.engine.c3dengine.wallpaper;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

class DefaultWindowSurfaceFactory implements EGLWindowSurfaceFactory
{

	public EGLSurface createWindowSurface( EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow )
	{
		EGLSurface surface = null;
		// Loops until a surface exists. Both exceptions and null results are retried every 10 ms
		// until the thread is interrupted, in which case null is returned.
		while ( surface == null )
		{
			try 
			{
				surface = egl.eglCreateWindowSurface( display, config, nativeWindow, null );
			}
			catch ( Throwable t )
			{
				// creation exceptions are ignored and the creation is retried
				if ( t instanceof Error ) throw (Error) t;
			}
			if ( surface == null )
			{
				try 
				{
					Thread.sleep(10);
				}
				catch ( InterruptedException e )
				{
					Thread.currentThread().interrupt();
					return null;
				}
			}
		}
		return surface;
	}

	public void destroySurface( EGL10 egl, EGLDisplay display, EGLSurface surface )
	{
		egl.eglDestroySurface( display, surface );
	}
}
