/*
 * Base class for the engine variants. Its constructor registers with Tween, captures the
 * application context and computes density scale factors into CanvasInfo. It also creates the
 * render messager and texture manager, which are kept in static fields. Because those fields are
 * static, the most recently built engine replaces them for all callers. Subclasses supply the view
 * and the way a redraw is requested.
 */
package com.cmcm.gl.engine.c3dengine.api;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceView;

import com.cmcm.gl.engine.c3dengine.core.CanvasInfo;
import com.cmcm.gl.engine.c3dengine.tween.Tween;
import com.cmcm.gl.engine.utils.Compatibility;

import javax.microedition.khronos.opengles.GL10;

public abstract class CEngine {
	public static final String TAG = "CEngine";
	private static CRenderMessager mRenderMessage;
	private static CTextureManager mTextureManager;
	private static Context mContext;
	/**
	 * A frame counter shared by every engine, since it is static.
	 */
	private static int sFrame = 0;
	protected final Handler mHandler;

	public void destroy() {
		Tween.destroy(this);
	}

	public static void setSFrame(int frame){
		sFrame = frame;
	}

	public static int getSFrame(){
		return sFrame;
	}

	public static void plusSFrame(){
		sFrame ++;
	}

	/**
	 * 画面变化 会被调用
	 */
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		CanvasInfo.size(width, height);
	}

	public CEngine(Context context) {
		Tween.initEngine(this);
		
		mContext = context.getApplicationContext();

    	// new Handler() binds to the constructing thread's Looper, so the constructor must run on
    	// a thread that has one.
    	mHandler = new Handler();

		DisplayMetrics displayMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
		CanvasInfo.SYSTEM_DENSITY = displayMetrics.density;// 系统density

		// Example: system density 0.75 is raised to 0.8, giving SCALE_DENSITY of about 1.067. At
		// density 2.0 nothing is clamped, so SCALE_DENSITY is 1, HD_SCALE 1, XHD_SCALE about 0.667
		// and SCALE about 1.333.
		CanvasInfo.ENGINE_DENSITY = displayMetrics.density;// density的最小值限制为系统density为0.8的时的值
		if(CanvasInfo.ENGINE_DENSITY < 0.8f)
			CanvasInfo.ENGINE_DENSITY = 0.8f;

		CanvasInfo.SCALE_DENSITY = CanvasInfo.ENGINE_DENSITY/CanvasInfo.SYSTEM_DENSITY;
		CanvasInfo.HD_SCALE = CanvasInfo.ENGINE_DENSITY /2f;
		CanvasInfo.XHD_SCALE = CanvasInfo.ENGINE_DENSITY /3f;
		CanvasInfo.SCALE = CanvasInfo.ENGINE_DENSITY /1.5f;

		CanvasInfo.STATUS_BAR_HEIGHT = Compatibility.getStatusBarHeight(context);

		// These static instances are overwritten each time any engine subclass is constructed.
		mRenderMessage = new CRenderMessager(this);
		mTextureManager = new CTextureManager();
	}
	
	public static CRenderMessager getRenderMessager(){
		return mRenderMessage;
	}
	
	public static CTextureManager getTextureManager(){
		return mTextureManager;
	}

	public static Context getContext() {
		return mContext;
	}

	public Handler getUIThreadHandler() {
		return mHandler;
	}

	public abstract SurfaceView getGLConentView();

	public abstract void requestRender();
}
