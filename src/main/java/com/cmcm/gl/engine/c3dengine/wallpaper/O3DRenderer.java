package com.cmcm.gl.engine.c3dengine.wallpaper;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.cmcm.gl.engine.buffer.FrameBufferManager;
import com.cmcm.gl.engine.c3dengine.api.CEngine;
import com.cmcm.gl.engine.c3dengine.core.CanvasInfo;
import com.cmcm.gl.engine.c3dengine.primitives.Object3d;
import com.cmcm.gl.engine.gc.GCManager;
import com.cmcm.gl.engine.matrix.MatrixStack;
import com.cmcm.gl.engine.renderer.GLRenderer;
import com.cmcm.gl.engine.renderer.GLRendererCounter;
import com.cmcm.gl.engine.shader.ShaderManager;
import com.cmcm.gl.engine.shader.utils.ShaderUtils;
import com.cmcm.gl.engine.texture.RenewableTexture;
import com.cmcm.gl.engine.utils.EngineDebug;
import com.cmcm.gl.engine.vos.CameraVo;
import com.cmcm.gl.util.Debug;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * This class implements our custom renderer. Note that the GL10 parameter
 * passed in is unused for OpenGL ES 2.0 renderers -- the static class GLES20 is
 * used instead.
 */
public class O3DRenderer implements GLSurfaceView.Renderer
{

	private static final int FRAMERATE_SAMPLEINTERVAL_MS = 1000; // Milliseconds between reporting FPS
	private float mSurfaceAspectRatio;
	/**
	 * Id of the thread running the GL callbacks. It stays 0 from construction until
	 * onSurfaceCreated or onSurfaceChanged runs.
	 */
	public static long sThreadId = 0;
	// Fps
	public static float mFps = 0.0f;
	public static int FPS = 0;
	private long mFrameCount = 0;
	private long mTimeLastSample;
	private Object3d mContentObject3d;
	public static int sWidth;
	public static int sHeight;

	private CEngine mEngine;
	private CameraVo mCamera;

	public static final String TAG = "O3DRenderer";

	public O3DRenderer( CEngine engine )
	{
		Debug.log( TAG, "O3DRenderer" );
		mEngine = engine;

		// These managers hold static state, so building another renderer re-initializes what all
		// instances share.
		initStaticManager();

		// default camera
		mCamera = new CameraVo();

		sThreadId = 0;
	}

	public void setContentObject3d( Object3d contentObject3d )
	{
		this.mContentObject3d = contentObject3d;
	}

	private void initStaticManager()
	{
		GCManager.init();
		ShaderManager.init();
		MatrixStack.init();
		FrameBufferManager.init();
		RenewableTexture.init();
	}

	private void updateThreadId()
	{
		sThreadId = GLRenderer.sThreadId = Thread.currentThread().getId();
	}

	@Override
	public void onSurfaceCreated( GL10 glUnused, EGLConfig config )
	{

		Debug.log( TAG, "onSurfaceCreated" );
		updateThreadId();
		GLES20.glClearDepthf( 1.0f );
		GLES20.glDepthFunc( GLES20.GL_LESS );
		GLES20.glDepthRangef( 0f, 1f );
		GLES20.glDepthMask( true );

		GLES20.glEnable( GLES20.GL_BLEND );
		// Premultiplied-alpha blending: colors drawn must already be multiplied by their alpha.
		GLES20.glBlendFunc( GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA );

		GLES20.glFrontFace( GLES20.GL_CCW );
		GLES20.glCullFace( GLES20.GL_BACK );
	}

	/**
	 * Sets the camera clip planes and distance and rebuilds the view frustum.
	 * @param far
	 * @param near
	 * @param planeDistance
	 */
	public void setCameraAttribute( float far, float near, float planeDistance, int screenWidth, int screenHeight )
	{
		// camera
		mCamera.zFar = far;
		mCamera.zNear = near;
		mCamera.position.z = planeDistance;
		// Sets the near-plane height so that, with near = 1, one world unit equals one pixel at
		// planeDistance from the camera. For example, height 1920 and distance 2000 give 0.96,
		// which spans 0.96 * 2000 = 1920 units at that depth.
		mCamera.shortSideLength = (float) screenHeight / planeDistance;
		mSurfaceAspectRatio = (float) screenWidth / (float) screenHeight;

		updateViewFrustrum();
	}

	private void updateViewFrustrum()
	{
		float halfShort = mCamera.shortSideLength / 2.0f;
		final float left = -halfShort * mSurfaceAspectRatio;
		final float right = halfShort * mSurfaceAspectRatio;
		final float bottom = -halfShort;
		final float top = halfShort;

		// for projection
		Matrix.frustumM( MatrixStack.rProjMatrix, 0, left, right, bottom, top, mCamera.zNear, mCamera.zFar );
		Matrix.invertM( MatrixStack.rInvProjMatrix, 0, MatrixStack.rProjMatrix, 0 );

		// view matrix
		Matrix.setLookAtM( MatrixStack.rVMatrix, 0, mCamera.position.x, mCamera.position.y, mCamera.position.z,
				mCamera.target.x, mCamera.target.y, mCamera.target.z, mCamera.upAxis.x, mCamera.upAxis.y, mCamera.upAxis.z );

		// view-projection matrix
		Matrix.multiplyMM( MatrixStack.rSceneMatrix, 0, MatrixStack.rProjMatrix, 0, MatrixStack.rVMatrix, 0 );

		// Copies the 16 floats of the 4x4 view-projection matrix.
		System.arraycopy( MatrixStack.rSceneMatrix, 0, MatrixStack.rGLViewVPMatrix, 0, 16 );
	}

	@Override
	public void onSurfaceChanged( GL10 glUnused, int width, int height )
	{
		Debug.log( TAG, "onSurfaceChanged width:" + width + "   height:" + height );
		updateThreadId();

		GLES20.glViewport( 0, 0, width, height );

		sWidth = width;
		sHeight = height;

		// The camera and frame buffers are rebuilt only when the size differs from CanvasInfo, so
		// a repeated change to the same size skips them.
		if ( CanvasInfo.SCREEN_WIDTH != width
			|| CanvasInfo.SCREEN_HEIGHT != height )
		{
			// canvas area size
			CanvasInfo.size( width, height );

			// The camera distance scales with the short side: a 1080-wide portrait screen gives
			// 2000, and 720 gives about 1333. The far plane is fixed at 14000.
			setCameraAttribute( 14000, 1.0f, 2000 * (float) ( CanvasInfo.SCREEN_WIDTH < CanvasInfo.SCREEN_HEIGHT ? CanvasInfo.SCREEN_WIDTH
				: CanvasInfo.SCREEN_HEIGHT ) / 1080.0f, width, height );

			FrameBufferManager.updateSize( width, height );
		}
	}

	public void requestRender()
	{
		mEngine.requestRender();
	}

	@Override
	public void onDrawFrame( GL10 glUnused )
	{
		CEngine.plusSFrame();

		GLRendererCounter.start();
		GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT );
		ShaderUtils.debugCheckGlError( TAG );

		doFps();

		// sync GL's release queue
		GCManager.gcGL();

		ShaderUtils.debugCheckGlError( TAG );
		// step on render thread
		mEngine.getRenderMessager().onStep();

		ShaderUtils.debugCheckGlError( TAG );
		// draw or build updated geometry(bind) from layer

		GLRendererCounter.startDraw();
		RenewableTexture.doFrameTime();
		// reset current scene matrix
		MatrixStack.glResetMatrix();

		// mContentObject3d must be set before the first frame, or this throws.
		mContentObject3d.prepare( null );
		mContentObject3d.dispatchDraw();

		// clean up released textures in GL Thread
		RenewableTexture.gc();

		ShaderUtils.debugCheckGlError( TAG );
		ShaderUtils.debugCheckGlError( TAG );

		GLRendererCounter.end();

		ShaderUtils.debugCheckGlError( TAG );

		// post step
		mEngine.getRenderMessager().onAfterStep();
	}

	/**
	 * Count the FPS.
	 */
	private void doFps()
	{
		long now = System.currentTimeMillis(); // Current wall-clock time in milliseconds.
		// mTimeLastSample starts at 0, so the first call always reports a near-zero rate. After
		// that, 60 frames over 1000 ms gives 60.
		++mFrameCount;
		// Try to keep the display current with the actual FPS.
		// See if it's time to update the display.
		long timeDelta = now - mTimeLastSample; // Time (in millis) since last display of FPS.
		if ( timeDelta >= FRAMERATE_SAMPLEINTERVAL_MS )
		{
			// Yes, update the display.
			mFps = mFrameCount / ( timeDelta / 1000.0f );
			FPS = Math.round( mFps );

			EngineDebug.log( TAG, "FPS: " + FPS );
			mTimeLastSample = now;
			mFrameCount = 0;
		}
	}
}
