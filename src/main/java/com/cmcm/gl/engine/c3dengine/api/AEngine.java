/*
 * An engine that owns its own GLSurfaceView and renders an Object3dRootContainer through an
 * O3DRenderer. It asks for an OpenGL ES 2 context and draws only when requestRender is called.
 * getInstance keeps one shared instance. setContentObject3d swaps the single displayed object, and
 * reset detaches the view so it can be attached elsewhere.
 */
package com.cmcm.gl.engine.c3dengine.api;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.cmcm.gl.engine.c3dengine.primitives.Object3d;
import com.cmcm.gl.engine.c3dengine.primitives.Object3dRootContainer;
import com.cmcm.gl.engine.c3dengine.wallpaper.O3DRenderer;

public class AEngine extends CEngine{
	private static AEngine sInstance = null;
	private final O3DRenderer mEngineRenderer;
	private final GLSurfaceView mGLSurfaceView;
	private final Object3dRootContainer mObject3dRootContainer;
	
	/**
	 * Creates the shared instance on the first call; later calls return it and ignore their
	 * context.
	 */
	public static AEngine getInstance(Context context) {
		if(sInstance == null) {
			sInstance = new AEngine(context);
		}
		return sInstance;
	}
	
	public AEngine(Context context) {
		super(context);
		
		mGLSurfaceView = new GLSurfaceView(context);
		mGLSurfaceView.setEGLContextClientVersion(2);
		// 5/6/5 colour bits with no alpha, a 16-bit depth and an 8-bit stencil buffer, matched by
		// the RGB_565 surface format on the next line.
		mGLSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		mGLSurfaceView.getHolder().setFormat(PixelFormat.RGB_565);
		// Asks Android to keep the EGL context while paused, so GL resources need not be rebuilt
		// on resume.
		mGLSurfaceView.setPreserveEGLContextOnPause(true);
		
		mObject3dRootContainer = new Object3dRootContainer(this);
		mEngineRenderer = new O3DRenderer(this);
		mEngineRenderer.setContentObject3d(mObject3dRootContainer);
		
		mGLSurfaceView.setRenderer(mEngineRenderer);
		// With this mode a frame is drawn only after requestRender, never continuously.
		mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}
	
	public void reset() {
		// A view can have only one parent, so removing it here lets it be added to a new
		// container.
		ViewGroup parent = (ViewGroup) mGLSurfaceView.getParent();
		if(parent != null)
			parent.removeView(mGLSurfaceView);
	}
	
	/**
	 * 设置3D 对象
	 */
	public void setContentObject3d(Object3d contentObject3d) {
		// Children are removed one at a time from index 0 until none remain, so the root holds
		// only the new object afterward.
		while(mObject3dRootContainer.children().size()>0)
			mObject3dRootContainer.removeChildAt(0);

	    mObject3dRootContainer.addChild(contentObject3d);
	}

	@Override
	public SurfaceView getGLConentView() {
		return mGLSurfaceView;
	}

	@Override
	public void requestRender() {
		mGLSurfaceView.requestRender();
	}
}
