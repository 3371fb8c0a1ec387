/*
 * An engine variant for a live wallpaper. It renders an Object3dRootContainer through an
 * O3DRenderer handed to a wallpaper surface, and it has no view of its own. getInstance keeps one
 * shared instance and rebinds it each time a new wallpaper surface arrives. Touch events from the
 * surface go to the root container first and then to an optional external listener.
 */
package com.cmcm.gl.engine.c3dengine.api;

import android.content.Context;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.cmcm.gl.engine.c3dengine.primitives.Object3d;
import com.cmcm.gl.engine.c3dengine.primitives.Object3dRootContainer;
import com.cmcm.gl.engine.c3dengine.wallpaper.GLWallpaperService;
import com.cmcm.gl.engine.c3dengine.wallpaper.O3DRenderer;
import com.cmcm.gl.engine.c3dengine.wallpaper.OpenGLES2WallpaperService;

public class WEngine extends CEngine implements OpenGLES2WallpaperService.OnTouchEventListener{
	private static WEngine sInstance = null;
	/**
	 * This field initializer runs after super(context) but before the constructor body, so the
	 * renderer exists when the body uses it.
	 */
	private final O3DRenderer mEngineRenderer = new O3DRenderer(this);
	private final Object3dRootContainer mObject3dRootContainer;
	private OpenGLES2WallpaperService.OnTouchEventListener mOnTouchEventListener;
	
	public static WEngine getInstance(Context context, OpenGLES2WallpaperService.WallpaperSurface wallpaperEngine) {
		if(sInstance == null) {
			sInstance = new WEngine(context, wallpaperEngine);
		}
		else{
			// Later calls keep the existing engine and only rebind it to the new surface; the
			// context argument is ignored.
			sInstance.setWallpaperEngine(wallpaperEngine);
		}
		return sInstance;
	}
	
	public WEngine(Context context, OpenGLES2WallpaperService.WallpaperSurface wallpaperEngine) {
		super(context);
		
		mObject3dRootContainer = new Object3dRootContainer(this);
		mEngineRenderer.setContentObject3d(mObject3dRootContainer);
		
		setWallpaperEngine(wallpaperEngine);
	}
	
	public void setWallpaperEngine(OpenGLES2WallpaperService.WallpaperSurface wallpaperEngine){
		// The engine registers as the surface's touch listener and gives it the renderer through
		// setRendererDelay.
		wallpaperEngine.setOnTouchEventListener(this);
		wallpaperEngine.setRendererDelay(mEngineRenderer);
	}
	
	/**
	 * 设置3D 对象
	 */
	public void setContentObject3d(Object3d contentObject3d) {
		// Clears every child from index 0, so the root holds only the new object.
		while(mObject3dRootContainer.children().size()>0)
			mObject3dRootContainer.removeChildAt(0);

	    mObject3dRootContainer.addChild(contentObject3d);
	}

	@Override
	public SurfaceView getGLConentView() {
		// A wallpaper has no SurfaceView, so callers get null here.
		return null;
	}

	@Override
	public void requestRender() {
		// Redraw is requested through GLWallpaperService's static method, not through a view.
		GLWallpaperService.requestRender();
	}
	
	public void setOnTouchEventListener(OpenGLES2WallpaperService.OnTouchEventListener onTouchEventListener){
		mOnTouchEventListener = onTouchEventListener;
	}

	@Override
	public void onTouchEvent(MotionEvent event) {
		// The 3D scene sees the event before the optional external listener.
		mObject3dRootContainer.onTouchEvent(event);
		if(mOnTouchEventListener != null)
			mOnTouchEventListener.onTouchEvent(event);
	}
}
