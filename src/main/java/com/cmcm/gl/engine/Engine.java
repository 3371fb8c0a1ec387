/*
 * Builds and owns a process-wide singleton that links a GLRenderView, its GLRenderer and a
 * GLViewRootImpl. It rebuilds a FrameLayout root holding a hidden overlay group under the render
 * view. init creates the instance, or reuses it after reset when the translucency matches; a
 * mismatch returns null until onDestroy clears the static instance. Pause and resume go to the
 * render view, while start and stop only set a flag read through getStopState. The static log()
 * combines size, reset count, translucency and frame with texture, framebuffer and counter
 * summaries.
 */
package com.cmcm.gl.engine;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cmcm.gl.engine.buffer.FrameBufferManager;
import com.cmcm.gl.engine.c3dengine.api.CEngine;
import com.cmcm.gl.engine.c3dengine.api.OEngine;
import com.cmcm.gl.engine.debug.DebugAssist;
import com.cmcm.gl.engine.performance.Performance;
import com.cmcm.gl.engine.renderer.GLRenderer;
import com.cmcm.gl.engine.renderer.GLRendererCounter;
import com.cmcm.gl.engine.texture.TextureManager;
import com.cmcm.gl.engine.view.GLRenderView;
import com.cmcm.gl.view.GLView;
import com.cmcm.gl.view.GLViewRootImpl;

public class Engine {
	public static final String VERSIONNAME = "1.2.6.0";

	private static Engine mInstance;
	/**
	 * Counts reset() calls, including the one from the constructor, so a freshly built engine
	 * reports 1 in log().
	 */
	private static int mEngineResetTimes = 0;
	private FrameLayout mRootView;
	private Context mContext;
	private Performance mPerformance;
	private GLView mContentView;
	private GLRenderer mRenderer;
	private GLRenderView mRenderView;
	private GLViewRootImpl mGlViewRootImpl;
	private DebugAssist mDebugAssist;
	private OEngine mOEngine;
	private ViewGroup mOverlayedViewGroup;
	private boolean isStop = false;
	private boolean mTranslucent;

	private Engine(Context context, boolean translucent) {
		// The static instance is assigned before any collaborator is constructed, so it is already
		// set while they are built.
		mInstance = this;
		mContext = context;
		mPerformance = new Performance();
		mPerformance.setSystemPerformanceLeve(Performance.PERFORMANCE_HEIGHT);
		mTranslucent = translucent;
		mRenderView = new GLRenderView(context, this, translucent);
		mRenderer = new GLRenderer(context, this);
		mRenderView.setRenderer(mRenderer);
		// Frames are drawn only when requestRender() is called, not continuously.
		mRenderView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		mGlViewRootImpl = new GLViewRootImpl(context, null, mRenderer, mRenderView);
		mOEngine = new OEngine(this);
		mDebugAssist = new DebugAssist(this);
		reset();
	}
	
	public static Engine init(Context context,  boolean translucent){
		if(mInstance == null) {
			mInstance = new Engine(context, translucent);
		}else {
			// XOR is true only when the requested translucency differs, e.g. existing false and
			// requested true; callers then get null and must handle it.
			if(mInstance.isTranslucent() ^ translucent) {
				//can't not be reinitialized with difference translucent value, you must first call onDestroy() and release EGLSurface
				return null;
			}
			mInstance.reset();
		}
		return mInstance;
	}
	
	private void reset(){
		// A view can have only one parent, so the render view is removed from the previous root
		// before the new root is built.
		ViewGroup parent = (ViewGroup)mRenderView.getParent();
		if(parent != null){
			parent.removeView(mRenderView);
			parent.removeAllViews();
		}
		mRootView = new FrameLayout(mContext);
		mOverlayedViewGroup = new FrameLayout(mContext);
		mOverlayedViewGroup.setVisibility(View.GONE);
		// The overlay stays GONE but gets fixed bounds of 4000 by 400.
		mOverlayedViewGroup.layout(0, 0, 4000, 400);
		mRootView.addView(mOverlayedViewGroup);
		// Added after the overlay, so the render view is drawn above it.
		mRootView.addView(mRenderView);
		mEngineResetTimes++;
	}
	
	public void notifEngineInit(){
	}
	
	public void notifEngineDestroy(){
	}

	
	public void setContentView(GLView view) {
		mContentView = view;
		// Rebinds only when a window token exists; otherwise the view is just stored. Detaching
		// first makes the old tree receive its detach before the new view is set.
		if(getGlViewRootImpl().getAttachInfo().mWindowToken != null){
			mGlViewRootImpl.dispatchDetachedFromWindow();
			mGlViewRootImpl.setView(mContentView, null, null);
		}
	}
	
	public void cleanContentView(GLView view) {
		// Ignores any view other than the current one; afterwards the root and overlay getters
		// return null until init runs reset again.
		if(view == mContentView){
			ViewGroup parent = (ViewGroup)mRenderView.getParent();
			if(parent != null){
				parent.removeView(mRenderView);
				parent.removeAllViews();
			}
			mGlViewRootImpl.dispatchDetachedFromWindow();
			mContentView = null;
			mRootView = null;
			mOverlayedViewGroup = null;
			mRenderer.resetRootRenderNode();
		}
	}
	
	public void enableDebugger(){
		GLRendererCounter.enableDebugMode();
	}
	public void disableDebugger(){
		GLRendererCounter.disableDebugMode();
	}
	
	public void toggleDebugMode(int keycode){
		GLRendererCounter.toggleDebugMode(keycode);
	}
	
	public static String log() {
		String log = "----- engine " + VERSIONNAME + " -----\n";
		log += "--info--\n";
		log += "  width:" + GLRenderer.sWidth + "  height:" + GLRenderer.sHeight
				+ "  resetTimes:" + mEngineResetTimes
				+ "  isTranslucent:" + (mInstance == null ? "error" : mInstance.isTranslucent())
				+ "  frame:" + GLRenderer.getFrame() + "\n";
		log += TextureManager.log();
		log += FrameBufferManager.log();
		log += GLRendererCounter.getGCInfo();
		return log;
	}
	
	
	public CEngine getCEngine() {
		return mOEngine;
	}
	
	public Performance getPerformance() {
		return mPerformance;
	}

	public Context getContext() {
		return mContext;
	}
	
	public GLView getContentView(){
		return mContentView;
	}
	
	public ViewGroup getOverlayedViewGroup(){
		return mOverlayedViewGroup;
	}
	
	public View getRootView(){
		return mRootView;
	}
	
	public GLRenderView getRenderView(){
		return mRenderView;
	}
	public GLViewRootImpl getGlViewRootImpl() {
		return mGlViewRootImpl;
	}
	
	public void requestRender() {
		mRenderView.requestRender();
	}
	public GLRenderer getRenderer() {
		return mRenderer;
	}
	
	public void onPause() {
		mRenderView.onPause();
	}
	
	public void onResume() {
		mRenderView.onResume();
	}
	
	public void onStart() {
		isStop = false;
	}
	
	public void onStop() {
		isStop = true;
	}
	
	public void onDestroy() {
		notifEngineDestroy();
		TextureManager.onDestroy();
		mOEngine.destroy();
		mRenderView.releaseEGL();
		// Clearing the singleton only when it is this instance lets a later init build a new
		// engine with either translucency.
		if(mInstance == this){
			mInstance = null;
		}
	}
	public boolean getStopState() {
		return isStop;
	}
	
	public static Engine getInstance(){
		return mInstance;
	}
	
	public boolean isTranslucent(){
		return mTranslucent;
	}
}
