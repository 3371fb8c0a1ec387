/*
 * Drives the GL engine frame by frame and hands UI drawing over to the GL thread. On the UI
 * thread, draw records the view tree into a root render node, sets WAIT_UI under mLocker, requests
 * a render and blocks. On the GL thread, onDrawFrame renders only when WAIT_UI is set: it prepares
 * the tree and snapshot data, clears the flag to release the UI thread, then replays the root
 * display list. onSurfaceChanged must run before drawing, because it sets the sizes, camera and
 * projection matrices stored in MatrixStack.
 */
package com.cmcm.gl.engine.renderer;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;
import android.view.Surface;

import com.cmcm.gl.engine.Engine;
import com.cmcm.gl.engine.buffer.FrameBufferManager;
import com.cmcm.gl.engine.c3dengine.api.CEngine;
import com.cmcm.gl.engine.cache.ResourceCache;
import com.cmcm.gl.engine.command.assist.vertex.AssistVertexBuffer;
import com.cmcm.gl.engine.gc.GCManager;
import com.cmcm.gl.engine.matrix.MatrixStack;
import com.cmcm.gl.engine.shader.ShaderManager;
import com.cmcm.gl.engine.shader.utils.ShaderUtils;
import com.cmcm.gl.engine.snapshot.Snapshot;
import com.cmcm.gl.engine.texture.RenewableTexture;
import com.cmcm.gl.engine.view.GLEngineSurfaceView;
import com.cmcm.gl.engine.view.RenderNode;
import com.cmcm.gl.engine.vos.CameraVo;
import com.cmcm.gl.util.Debug;
import com.cmcm.gl.view.GLView;
import com.cmcm.gl.view.HardwareCanvas;
import com.cmcm.gl.view.HardwareRenderer;

import java.io.FileDescriptor;
import java.io.PrintWriter;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLRenderer extends HardwareRenderer implements GLEngineSurfaceView.Renderer{
	public static final String TAG="GLRenderer";
	/**
	 * Last surface size passed to onSurfaceChanged, set on every call even when the size is
	 * unchanged.
	 */
	public static int sWidth;
	public static int sHeight;
	/**
	 * Id of the thread that last ran onSurfaceCreated or onSurfaceChanged. The constructor sets it
	 * to 0, and draw treats 0 as having no render thread to hand off to.
	 */
	public static long sThreadId;

    /**
     * Wall-clock start time in ms of the frame being rendered; it is 0 until the first frame
     * passes the WAIT_UI check.
     */
    private static long sTime = 0;


	private CameraVo mCamera;

	private float mSurfaceAspectRatio;
	/**
	 * Hand-off flag guarded by mLocker: true from the moment draw queues a frame until onDrawFrame
	 * has prepared that frame's tree.
	 */
	public  boolean WAIT_UI=false;


	private Engine mEngine;

	private GLRenderInfo mGLRenderInfo;

	/**
	 * 根节点 渲染树结点
	 */
	private RenderNode mRootNode; 	//whole render tree root node

	/**
	 * fpsCalc
	 */
	private static final int     FRAMERATE_SAMPLEINTERVAL_MS = 1000;
	/**
	 * Frames per second over the last sample window; FPS holds the same value rounded.
	 */
	public static float          mFps             = 0;
    public static int            FPS              = 0;
	private long                 mFrameCount      = 0;
	private long                 mTimeLastSample  = 0;


	public GLRenderer(Context context,Engine engine) {
		super();
		Debug.log(TAG,"Created");
		mEngine = engine;
		mGLRenderInfo = new GLRenderInfo(context);

		// Re-initialises the shared static managers, so creating a renderer resets whatever state
		// an earlier one left in them; the frame counter, frame time and thread id are reset below
		// for the same reason.
		initStaticManager();
		mCamera = new CameraVo();
		resetRootRenderNode();
        CEngine.setSFrame(0);
        sTime = 0;
        sThreadId = 0;
	}

	public void resetRootRenderNode() {
        // Replaces the whole tree root; onDrawFrame only replays mRootNode, so anything recorded
        // into the previous root is no longer drawn.
        mRootNode = RenderNode.create("rootNode", null );
        mRootNode.setClipToBounds(false);
	}

	private void initStaticManager(){
		GCManager.init();
		Snapshot.init();
		ResourceCache.init();
        ShaderManager.init();
        MatrixStack.init();
        AssistVertexBuffer.init();
        FrameBufferManager.init();
        RenewableTexture.init();
	}

    private void updateThreadId() {
        sThreadId = Thread.currentThread().getId();
    }

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Debug.log(TAG,"onSurfaceCreated");
        updateThreadId();
		// Depth clears to the far value 1, and a fragment passes only if it is strictly nearer.
		GLES20.glClearDepthf(1.0f);

		//deep define
		GLES20.glDepthFunc(GLES20.GL_LESS);
		GLES20.glDepthRangef(0,1);
		GLES20.glDepthMask(true);

		GLES20.glEnable(GLES20.GL_BLEND);
		// The source colour is added unscaled while the destination is scaled by one minus source
		// alpha, which is blending for premultiplied-alpha colours.
		GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		//面剔除
		GLES20.glFrontFace(GLES20.GL_CCW);
		GLES20.glCullFace(GLES20.GL_BACK);

		// The invalidate starts a UI traversal whose draw call supplies the first frame.
		mEngine.notifEngineInit();
        mEngine.getGlViewRootImpl().invalidate();
	}




	/**
	 * set camera attribute
	 */
	public void setCameraAttribute(float zFar,float zNear,float ffFactor,int surfaceWidth,int surfaceHeight) {

		mCamera.zFar             = zFar;
		mCamera.zNear            = zNear;
		mCamera.position.z       = ffFactor;

		// The near-plane height is surfaceHeight / ffFactor. With zNear 1, the view at distance
		// ffFactor in front of the camera is exactly surfaceHeight tall, and through the aspect
		// ratio exactly surfaceWidth wide, giving one unit per pixel there.
		mCamera.shortSideLength  = surfaceHeight / ffFactor;

		//surface aspect ratio
		mSurfaceAspectRatio      = (float)surfaceWidth / (float)surfaceHeight;
		//view frustrum
		updateViewFrustrum();
	}

	public GLRenderInfo getRenderInfo(){
		return mGLRenderInfo;
	}


	private void updateViewFrustrum(){
		final float hHeight = mCamera.shortSideLength / 2.0f;
		// The frustum is symmetric: 1080x1920 with ffFactor 2000 gives top 0.48 and right 0.27 at
		// the near plane.
		final float left   = -hHeight * mSurfaceAspectRatio;
		final float right  = hHeight * mSurfaceAspectRatio;
		final float bottom = -hHeight;
		final float top    = hHeight;

		// Builds, in order, the projection and its inverse, the view matrix, and their product as
		// the scene matrix. The scene is then shifted by (-halfWidth, +halfHeight), for example
		// (-540, 960) at 1080x1920.
		Matrix.frustumM(MatrixStack.rProjMatrix, 0, left, right, bottom, top, mCamera.zNear, mCamera.zFar);
		Matrix.invertM(MatrixStack.rInvProjMatrix, 0, MatrixStack.rProjMatrix, 0);
		//we can not set "Intrinsic z axis" value , if we set a 1.f , the prop rotate will be abornmal (flip)
		//so we use depth test for normal z logic , we can see scene correctly
		Matrix.setLookAtM(MatrixStack.rVMatrix   ,0 ,mCamera.position.x,mCamera.position.y,mCamera.position.z, mCamera.target.x,mCamera.target.y,mCamera.target.z,mCamera.upAxis.x,mCamera.upAxis.y,mCamera.upAxis.z);
		//projection matrix multiply view matrix = scene matrix
		Matrix.multiplyMM(MatrixStack.rSceneMatrix, 0, MatrixStack.rProjMatrix, 0, MatrixStack.rVMatrix, 0);

		//screen coordinate logic , we transition the scene matrix
		Matrix.translateM(MatrixStack.rSceneMatrix, 0, -mGLRenderInfo.SCREEN_HALF_WIDTH, mGLRenderInfo.SCREEN_HALF_HEIGHT, 0);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		Debug.log(TAG,"onSurfaceChanged width:"+width+"   height:"+height);
        updateThreadId();
		// The viewport and static sizes are updated on every call, even when the size is
		// unchanged.
		sWidth = width;
		sHeight= height;
		GLES20.glViewport(0, 0, width, height);

		// 只有在尺寸变化时才执行这里的操作
		if( mGLRenderInfo.SCREEN_WIDTH  != width  || mGLRenderInfo.SCREEN_HEIGHT != height){

            mGLRenderInfo.setSize(width, height);

            mEngine.getCEngine().onSurfaceChanged(gl,width,height);


            //set camera and some other things ,must be after the render info size is set
            float minShortSideLength = ((mGLRenderInfo.getScreenWidth()<mGLRenderInfo.getScreenHeight())?mGLRenderInfo.getScreenWidth():mGLRenderInfo.getScreenHeight());
            // ffFactor scales the shorter side against 1080: 1080x1920 gives 2000, and 720x1280
            // gives about 1333.3. The near plane is 1 and the far plane 14000.
            setCameraAttribute(14000.0f, 1.0f,2000.0f*minShortSideLength/1080, width, height);

            //update frame buffer size
            FrameBufferManager.updateSize(width,height);
        }
		// Unlike the work inside the size check, the view root is told the size on every call.
		mEngine.getGlViewRootImpl().onWinFramwSizeChange(width, height);
	}

	/**
	 * Frame counter kept in CEngine, raised once per rendered frame in onDrawFrame.
	 */
	public static int getFrame() {
		return CEngine.getSFrame();
	}

    public static long getFrameTime() {
        return sTime;
    }


	public void requestRender(){
        mEngine.requestRender();
    }

    /**
     * Monitor for WAIT_UI: draw waits on it and onDrawFrame notifies it.
     */
    private Object mLocker = new Object();


	/*
	 * draw step
	 */
	@Override
	public void onDrawFrame(GL10 gl) {
        // A wake-up not triggered by draw asks the UI side to traverse and returns without
        // clearing or drawing. The frame counter, frame time and FPS therefore advance only for
        // frames handed over by draw.
        synchronized (mLocker) {
            // 不是由UI线程唤醒时 请求重绘并返回
            if(WAIT_UI==false){
                mEngine.getGlViewRootImpl().invalidate();
                Debug.e("GLThread Wake up not by ViewRootImpl , requeset render frame");
                return;
            }
        }
        CEngine.plusSFrame();

        sTime = System.currentTimeMillis();
        GLRendererCounter.start();
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        
        ShaderUtils.debugCheckGlError(TAG);

		doFps();

        //gc gl
		GCManager.gcGL();
		// Snapshot start and push come before the render messager step and tree preparation, so
		// both run inside the pushed snapshot.
		Snapshot.start();
        Snapshot.push();
        ShaderUtils.debugCheckGlError(TAG);
		mEngine.getCEngine().getRenderMessager().onStep();
		ShaderUtils.debugCheckGlError(TAG);
		//renderTree prepare tree
		mRootNode.prepareTree();
        ShaderUtils.debugCheckGlError(TAG);
        // The snapshot popped after tree preparation wraps the replay below through onDrawStart
        // and onDrawEnd.
        Snapshot remove = Snapshot.pop();
        Snapshot.prepareSnapshotData();
        // The UI thread is released here, once tree and snapshot data are prepared. The
        // display-list replay below runs after the UI thread may already have resumed.
        synchronized (mLocker) {
            WAIT_UI = false;
            mLocker.notifyAll();
        }

        GLRendererCounter.startDraw();
        remove.onDrawStart();
        ShaderUtils.debugCheckGlError(TAG);
        //获取根结点的显示
        if(mRootNode.getDisplayListData()!=null){
            mRootNode.getDisplayListData().applyDraw();
        }
        ShaderUtils.debugCheckGlError(TAG);
        remove.onDrawEnd();
        GLRendererCounter.end();

        ShaderUtils.debugCheckGlError(TAG);
		mEngine.getCEngine().getRenderMessager().onAfterStep();
		ShaderUtils.debugCheckGlError(TAG);


	}

	/**
	 * fps计算
	 */
	private void doFps() {

	            // fps counter
	            mFrameCount++;
	           
	            long now = System.currentTimeMillis();
	            // The first call measures from 0, so delta is the whole epoch time and the first
	            // reading is about 0. Later samples cover at least one second; for example, 59
	            // frames in 1003 ms gives 58.8, so FPS is 59.
	            long delta = now - mTimeLastSample;
	            if (delta >= FRAMERATE_SAMPLEINTERVAL_MS) 
	            {
	                mFps = mFrameCount / (delta / 1000.0f);

                    FPS          = Math.round(mFps);
	                if (GLRendererCounter.isDebugMode())
	                {
                        Log.w(TAG,"FPS: " + FPS);
	                }
	                
	                mTimeLastSample = now;
	                mFrameCount = 0;
	            }
	}


    /**
     * The HardwareRenderer hooks from here on do nothing or return false; this renderer's work
     * goes through the surface callbacks above and draw.
     */
    @Override
    protected boolean initialize(Surface surface) throws Surface.OutOfResourcesException {
        return false;
    }

    @Override
    protected void updateSurface(Surface surface) throws Surface.OutOfResourcesException {

    }

    @Override
    protected boolean pauseSurface(Surface surface) {
        return false;
    }

    @Override
    protected void destroyHardwareResources(GLView view) {

    }

    @Override
    protected void destroy() {

    }

    @Override
    protected void invalidate(Surface surface) {

    }

    @Override
    protected void detachSurfaceTexture(long hardwareLayer) {

    }

    /**
     * 渲染线程渲染的尺寸
     */
    @Override
    protected int getWidth() {
        // Returns the rendered surface width set in onSurfaceChanged, not the raw screen width.
        return mGLRenderInfo.SCREEN_WIDTH;
    }

    @Override
    protected int getHeight() {
        return mGLRenderInfo.SCREEN_HEIGHT;
    }

    @Override
    protected void dumpGfxInfo(PrintWriter pw, FileDescriptor fd) {

    }

    @Override
    protected boolean loadSystemProperties() {
        return false;
    }

    @Override
    protected void invalidateRoot() {

    }


	@Override
	protected void draw(GLView glView, GLView.AttachInfo attachInfo, HardwareDrawCallbacks callbacks) {

        GLRendererCounter.startUI();
        // The drawing time for the view tree is the wall clock at the start of this UI pass.
        attachInfo.mDrawingTime = System.currentTimeMillis();

        final RenderNode renderNode = glView.updateViewTreeDisplayList();

        // Records into the root at the rendered screen size; end in the finally block closes
        // recording even if a callback throws.
        final HardwareCanvas hardwareCanvas = mRootNode.start(mGLRenderInfo.SCREEN_WIDTH, mGLRenderInfo.SCREEN_HEIGHT);
        try {


            // save and restoreToCount bracket the pre-draw and post-draw callbacks, so canvas
            // state they change is rolled back.
            final int saveCount = hardwareCanvas.save();
            callbacks.onHardwarePreDraw(hardwareCanvas);

            hardwareCanvas.drawRenderNode(renderNode);

            callbacks.onHardwarePostDraw(hardwareCanvas);
            hardwareCanvas.restoreToCount(saveCount);

        } finally {
            mRootNode.end(hardwareCanvas);
        }


        //摧毁后不需要autoRefresh
        if(sThreadId==0){
            // With no render thread recorded (sThreadId 0, as after construction), the recorded
            // tree is kept, but no render is requested and this thread does not wait.
            return;
        }

        GLRendererCounter.endUI();
        //order render waiter
        if(!mEngine.getRenderView().isEnableToDraw()){
            // When the render view cannot draw, pending traversals are cancelled and no hand-off
            // happens, so WAIT_UI stays false.
            Debug.e("ignore refresh screen frame");
            mEngine.getGlViewRootImpl().unscheduleTraversals();
        }else{
            synchronized (mLocker) {
                try {
                    //set flag
                    WAIT_UI=true;
                    // wake render
                    requestRender();
                    // The loop re-checks the flag, so a spurious wake-up keeps waiting, and only
                    // onDrawFrame clearing WAIT_UI ends it normally. An interrupt leaves the wait
                    // with the flag possibly still set.
                    while (WAIT_UI){
                        // wait for render
                        mLocker.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void setup(int width, int height, Rect surfaceInsets) {

    }

    @Override
    protected void buildLayer(RenderNode layer) {

    }

    @Override
    protected void setName(String name) {

    }

    @Override
    protected void setOpaque(boolean opaque) {

    }

    @Override
    protected void fence() {

    }

    @Override
    protected void stopDrawing() {

    }

    @Override
    protected void notifyFramePending() {

    }
}
