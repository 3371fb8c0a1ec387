/*
 * Runs each wallpaper engine's renderer on a dedicated GLThread, which owns all EGL state through
 * an EglHelper. The engine forwards the system's surface and visibility callbacks to the thread as
 * flags under its lock. The thread waits until a sized surface exists, it is not paused and a
 * frame is due; it then creates the context and window surface if needed, calls the renderer and
 * swaps. surfaceDestroyed and requestExitAndWait block their caller until the GL thread has
 * released what is being taken away.
 */
package com.cmcm.gl.engine.c3dengine.wallpaper;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * A wallpaper service whose engines draw with OpenGL ES on a thread of their own, the way
 * GLSurfaceView does for a view.
 */
public abstract class GLWallpaperService extends WallpaperService
{
	/**
	 * The engine that got a renderer or became visible last. One renderer is handed to each new
	 * surface, so render requests go to the newest one.
	 */
	private static volatile RgbrnGLEngine sCurrentEngine;

	/**
	 * Requests a frame from the current engine's GL thread; does nothing while no engine draws.
	 */
	public static void requestRender()
	{
		// Copied to a local once, so an engine cleared by onDestroy between the check and the call
		// can't cause a null dereference.
		RgbrnGLEngine engine = sCurrentEngine;
		if ( engine != null )
		{
			engine.requestRender();
		}
	}

	/**
	 * Call setEGLContextClientVersion, then setRenderer once, before the surface appears.
	 * setRenderMode and requestRender need the thread, so they fail before setRenderer.
	 */
	public class RgbrnGLEngine extends Engine
	{
		/**
		 * Null until setRenderer; the surface callbacks only reach a thread that exists.
		 */
		protected GLThread mGLThread;
		private int mEGLContextClientVersion;

		public RgbrnGLEngine()
		{
			super();
		}

		public void setEGLContextClientVersion( int version )
		{
			mEGLContextClientVersion = version;
		}

		public void setRenderer( GLSurfaceView.Renderer renderer )
		{
			// The client version is read here, so changing it afterwards has no effect.
			mGLThread = new GLThread( renderer, new EglHelper( mEGLContextClientVersion ) );
			mGLThread.start();
			sCurrentEngine = this;
		}

		/**
		 * @param renderMode GLSurfaceView.RENDERMODE_WHEN_DIRTY or RENDERMODE_CONTINUOUSLY
		 */
		public void setRenderMode( int renderMode )
		{
			mGLThread.setRenderMode( renderMode );
		}

		public void requestRender()
		{
			mGLThread.requestRender();
		}

		@Override
		public void onVisibilityChanged( boolean visible )
		{
			if ( mGLThread != null )
			{
				if ( visible )
				{
					sCurrentEngine = this;
				}
				// Hidden means paused: the thread keeps its surface and context but draws nothing,
				// and becoming visible again requests one frame.
				mGLThread.setPaused( !visible );
			}
			super.onVisibilityChanged( visible );
		}

		@Override
		public void onSurfaceCreated( SurfaceHolder holder )
		{
			if ( mGLThread != null )
			{
				// Only records the holder; the EGL surface is made on the GL thread before its
				// next frame.
				mGLThread.surfaceCreated( holder );
			}
			super.onSurfaceCreated( holder );
		}

		@Override
		public void onSurfaceChanged( SurfaceHolder holder, int format, int width, int height )
		{
			if ( mGLThread != null )
			{
				// No frame is drawn until a width and height above 0 arrive.
				mGLThread.surfaceChanged( width, height );
			}
			super.onSurfaceChanged( holder, format, width, height );
		}

		@Override
		public void onSurfaceDestroyed( SurfaceHolder holder )
		{
			if ( mGLThread != null )
			{
				// Blocks until the GL thread has destroyed its EGL surface, so the window is
				// released before the system tears it down.
				mGLThread.surfaceDestroyed();
			}
			super.onSurfaceDestroyed( holder );
		}

		@Override
		public void onDestroy()
		{
			super.onDestroy();
			// Cleared only while it is still this engine, so a newer engine stays reachable.
			if ( sCurrentEngine == this )
			{
				sCurrentEngine = null;
			}
			if ( mGLThread != null )
			{
				// Blocks until the thread has released all its EGL state.
				mGLThread.requestExitAndWait();
			}
		}
	}

	/**
	 * Chooses an RGB(A) 8 config where the display has one, else 565, with a depth buffer of at
	 * least 16 bits, for OpenGL ES 2.
	 */
	static class ConfigChooser implements EGLConfigChooser
	{
		/**
		 * The EGL renderable-type bit for OpenGL ES 2, for which EGL10 has no constant.
		 */
		private static final int EGL_OPENGL_ES2_BIT = 4;

		public EGLConfig chooseConfig( EGL10 egl, EGLDisplay display )
		{
			// These are the smallest sizes taken; EGL lists the configs with the most color bits first.
			int[] attributes =
			{ EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE, 5, EGL10.EGL_DEPTH_SIZE, 16,
				EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE };
			EGLConfig[] configs = new EGLConfig[1];
			int[] count = new int[1];
			// Only one matching config is asked for; when there is none, the exception ends the GL
			// thread's run.
			if ( !egl.eglChooseConfig( display, attributes, configs, 1, count ) || count[0] == 0 )
			{
				throw new IllegalArgumentException( "No EGL config for OpenGL ES 2" );
			}
			return configs[0];
		}
	}

	/**
	 * Holds the EGL display, context and window surface of one GL thread.
	 */
	static class EglHelper
	{
		private final EGLConfigChooser mConfigChooser = new ConfigChooser();
		private final EGLContextFactory mContextFactory = new DefaultContextFactory();
		private final EGLWindowSurfaceFactory mWindowSurfaceFactory = new DefaultWindowSurfaceFactory();
		private final int mClientVersion;

		private EGL10 mEgl;
		private EGLDisplay mEglDisplay;
		private EGLConfig mEglConfig;
		private EGLContext mEglContext;
		private EGLSurface mEglSurface;

		EglHelper( int clientVersion )
		{
			mClientVersion = clientVersion;
		}

		/**
		 * Opens the display and creates the context.
		 */
		void start()
		{
			mEgl = (EGL10) EGLContext.getEGL();
			mEglDisplay = mEgl.eglGetDisplay( EGL10.EGL_DEFAULT_DISPLAY );
			// The version numbers written into the array are not used.
			mEgl.eglInitialize( mEglDisplay, new int[2] );
			mEglConfig = mConfigChooser.chooseConfig( mEgl, mEglDisplay );
			mEglContext = mContextFactory.createContext( mEgl, mEglDisplay, mEglConfig, mClientVersion );
			// Both null and EGL_NO_CONTEXT mean failure; the field is reset to null so that
			// nothing later takes it for a live context.
			if ( mEglContext == null || mEglContext == EGL10.EGL_NO_CONTEXT )
			{
				mEglContext = null;
				throw new RuntimeException( "eglCreateContext failed: " + mEgl.eglGetError() );
			}
		}

		/**
		 * Creates the window surface on the holder's surface and makes the context current on it.
		 */
		GL10 createSurface( SurfaceHolder holder )
		{
			// The SurfaceHolder is passed in as the native window.
			mEglSurface = mWindowSurfaceFactory.createWindowSurface( mEgl, mEglDisplay, mEglConfig, holder );
			if ( !mEgl.eglMakeCurrent( mEglDisplay, mEglSurface, mEglSurface, mEglContext ) )
			{
				throw new RuntimeException( "eglMakeCurrent failed: " + mEgl.eglGetError() );
			}
			return (GL10) mEglContext.getGL();
		}

		/**
		 * @return the EGL error of a failed swap, EGL_SUCCESS when the frame was posted
		 */
		int swap()
		{
			return mEgl.eglSwapBuffers( mEglDisplay, mEglSurface ) ? EGL10.EGL_SUCCESS : mEgl.eglGetError();
		}

		void destroySurface()
		{
			if ( mEglSurface != null )
			{
				// The context is unbound first, so the surface is not current while it is
				// destroyed.
				mEgl.eglMakeCurrent( mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT );
				mWindowSurfaceFactory.destroySurface( mEgl, mEglDisplay, mEglSurface );
				mEglSurface = null;
			}
		}

		/**
		 * Releases the surface, the context and the display; start opens them again.
		 */
		void finish()
		{
			// Releases the surface, then the context, then the display, the reverse of their
			// creation; each step is skipped once done, so a second finish does nothing.
			destroySurface();
			if ( mEglContext != null )
			{
				mContextFactory.destroyContext( mEgl, mEglDisplay, mEglContext );
				mEglContext = null;
			}
			if ( mEglDisplay != null )
			{
				mEgl.eglTerminate( mEglDisplay );
				mEglDisplay = null;
			}
		}
	}

	/**
	 * Calls the renderer on its own thread: onSurfaceCreated for each new context,
	 * onSurfaceChanged for each new surface or size, onDrawFrame for each frame requested (or
	 * every frame when continuous) while visible and a surface exists. The window surface is
	 * released before surfaceDestroyed returns; exit releases the context.
	 */
	static class GLThread extends Thread
	{
		private final GLSurfaceView.Renderer mRenderer;
		private final EglHelper mEglHelper;

		// guarded by this
		private SurfaceHolder mHolder;
		/**
		 * mHasSurface tracks the system's surface; mHasEglSurface tracks the EGL surface the
		 * thread made on it. They differ between a callback and the thread's next pass.
		 */
		private boolean mHasSurface;
		private boolean mHasEglSurface;
		private boolean mPaused;
		private boolean mDone;
		private boolean mExited;
		/**
		 * Starts true, so the first frame is drawn once everything is ready, even in
		 * RENDERMODE_WHEN_DIRTY.
		 */
		private boolean mRequestRender = true;
		private boolean mSizeChanged;
		private int mWidth;
		private int mHeight;
		private int mRenderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;

		GLThread( GLSurfaceView.Renderer renderer, EglHelper eglHelper )
		{
			mRenderer = renderer;
			mEglHelper = eglHelper;
		}

		@Override
		public void run()
		{
			setName( "GLThread " + getId() );
			try
			{
				guardedRun();
			}
			catch ( InterruptedException e )
			{
				// ends the thread
			}
			finally
			{
				synchronized ( this )
				{
					// Runs on the GL thread, which owns the context, however the thread exits;
					// setting mExited then wakes requestExitAndWait and surfaceDestroyed.
					mEglHelper.finish();
					mHasEglSurface = false;
					mExited = true;
					notifyAll();
				}
			}
		}

		private void guardedRun() throws InterruptedException
		{
			// Kept across passes and set again only when a new EGL surface is made.
			GL10 gl = null;
			while ( true )
			{
				boolean createSurface;
				boolean sizeChanged;
				int width;
				int height;
				SurfaceHolder holder;
				synchronized ( this )
				{
					while ( true )
					{
						if ( mDone )
						{
							return;
						}
						// The system has taken the surface away, so the EGL surface is released
						// here, under the lock, and surfaceDestroyed is woken.
						if ( !mHasSurface && mHasEglSurface )
						{
							mEglHelper.destroySurface();
							mHasEglSurface = false;
							notifyAll();
						}
						if ( mHasSurface && !mPaused && mWidth > 0 && mHeight > 0
							&& ( mRequestRender || mRenderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY ) )
						{
							break;
						}
						// wait releases the lock, so the callbacks can change the flags in the
						// meantime.
						wait();
					}
					// Everything the frame needs is copied under the lock, so the renderer runs
					// without holding it and callbacks on other threads don't wait for a frame.
					createSurface = !mHasEglSurface;
					// A new EGL surface always gets onSurfaceChanged, even at the same size.
					sizeChanged = mSizeChanged || createSurface;
					mHasEglSurface = true;
					mSizeChanged = false;
					mRequestRender = false;
					width = mWidth;
					height = mHeight;
					holder = mHolder;
				}

				// surfaceDestroyed waits while mHasEglSurface, so the window stays valid from here on
				if ( createSurface )
				{
					// The context survives loss of the surface. When a surface is destroyed and
					// created again, only the surface is made anew and onSurfaceCreated is not
					// repeated, so GL objects made earlier stay valid.
					boolean createContext = mEglHelper.mEglContext == null;
					if ( createContext )
					{
						mEglHelper.start();
					}
					gl = mEglHelper.createSurface( holder );
					if ( createContext )
					{
						mRenderer.onSurfaceCreated( gl, mEglHelper.mEglConfig );
					}
				}
				if ( sizeChanged )
				{
					mRenderer.onSurfaceChanged( gl, width, height );
				}
				mRenderer.onDrawFrame( gl );

				// Only EGL_CONTEXT_LOST is acted on; other swap errors leave the next frame to try
				// again.
				if ( mEglHelper.swap() == EGL11.EGL_CONTEXT_LOST )
				{
					// everything made on the lost context is gone: start again with a new one
					synchronized ( this )
					{
						// Dropping the context and surface, with mHasEglSurface false, makes the
						// next pass rebuild both and call onSurfaceCreated again; mRequestRender
						// forces that pass.
						mEglHelper.finish();
						mHasEglSurface = false;
						mRequestRender = true;
						notifyAll();
					}
				}
			}
		}

		synchronized void surfaceCreated( SurfaceHolder holder )
		{
			mHolder = holder;
			mHasSurface = true;
			notifyAll();
		}

		synchronized void surfaceChanged( int width, int height )
		{
			mWidth = width;
			mHeight = height;
			mSizeChanged = true;
			mRequestRender = true;
			notifyAll();
		}

		/**
		 * Returns once the thread has let go of the window surface.
		 */
		synchronized void surfaceDestroyed()
		{
			mHasSurface = false;
			notifyAll();
			// The wait also ends once the thread has exited, so a finished thread can't leave this
			// waiting.
			while ( mHasEglSurface && !mExited )
			{
				try
				{
					wait();
				}
				catch ( InterruptedException e )
				{
					// Restores the interrupt flag and returns without waiting any longer.
					Thread.currentThread().interrupt();
					return;
				}
			}
		}

		synchronized void setPaused( boolean paused )
		{
			mPaused = paused;
			// Also requests a frame, so resuming redraws even in RENDERMODE_WHEN_DIRTY.
			mRequestRender = true;
			notifyAll();
		}

		synchronized void setRenderMode( int renderMode )
		{
			mRenderMode = renderMode;
			notifyAll();
		}

		synchronized void requestRender()
		{
			mRequestRender = true;
			notifyAll();
		}

		/**
		 * Asks the thread to finish and waits until it released EGL.
		 */
		synchronized void requestExitAndWait()
		{
			// guardedRun returns at its next check of mDone; a frame already under way finishes
			// first.
			mDone = true;
			notifyAll();
			while ( !mExited )
			{
				try
				{
					wait();
				}
				catch ( InterruptedException e )
				{
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}
}
