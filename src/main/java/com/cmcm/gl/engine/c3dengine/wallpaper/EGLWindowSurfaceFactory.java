/*
 * The window-surface step of EglHelper: createSurface passes the SurfaceHolder as nativeWindow,
 * and destroySurface runs only after the context has been unbound from the surface.
 */
package com.cmcm.gl.engine.c3dengine.wallpaper;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Creates and destroys the window surface the wallpaper's GL thread draws on.
 */
interface EGLWindowSurfaceFactory
{
	EGLSurface createWindowSurface( EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow );

	void destroySurface( EGL10 egl, EGLDisplay display, EGLSurface surface );
}
