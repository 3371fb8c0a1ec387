/*
 * Live wallpaper service whose engine sets up an OpenGL ES 2.0 renderer when its surface is
 * created and passes touches to an optional listener. A caller must hand the renderer to
 * setRendererDelay before onCreate runs, because init reads that field only then. Devices
 * reporting less than ES 2.0 get no renderer, version or render mode set.
 */
package com.cmcm.gl.engine.c3dengine.wallpaper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

public abstract class OpenGLES2WallpaperService extends GLWallpaperService
{
	@Override
    public WallpaperSurface onCreateEngine()
	{
		return new WallpaperSurface();
	}

	public class WallpaperSurface extends RgbrnGLEngine
	{
		private GLSurfaceView.Renderer mRenderer;
		private OnTouchEventListener mListener;

		public WallpaperSurface()
		{
			super();
		}

		@Override
        public void onCreate( SurfaceHolder surfaceHolder )
		{
			super.onCreate( surfaceHolder );

			setTouchEventsEnabled( true );

			// Skips setup when a GL thread already exists, so a repeated onCreate does not
			// configure it again.
			if ( mGLThread == null )
			{
				init();
			}
		}

		public void setOnTouchEventListener( OnTouchEventListener l )
		{
			this.mListener = l;
		}

		@Override
        public void onTouchEvent( MotionEvent event )
		{
			if ( mListener != null )
			{
				mListener.onTouchEvent( event );
			}
		}

		public void setRendererDelay( GLSurfaceView.Renderer render )
		{
			mRenderer = render;
		}

		private void init()
		{
			final ActivityManager am = (ActivityManager) OpenGLES2WallpaperService.this
				.getSystemService( Context.ACTIVITY_SERVICE );
			final ConfigurationInfo info = am.getDeviceConfigurationInfo();
			// reqGlEsVersion keeps the major version in the high 16 bits, so 0x20000 means ES 2.0.
			final boolean supportsEs2 = info.reqGlEsVersion >= 0x20000;

			if ( supportsEs2 )
			{
				setEGLContextClientVersion( 2 );
				setRenderer( mRenderer );
				// Frames are drawn only when a render is requested, not continuously.
				setRenderMode( GLSurfaceView.RENDERMODE_WHEN_DIRTY );
			}
		}
	}

	public interface OnTouchEventListener
	{
		public void onTouchEvent( MotionEvent event );
	}
}
