/*
 * An engine variant that wraps an existing Engine and supplies no view of its own. It takes its
 * context and render view from that Engine and redraws by invalidating the Engine's GL view root.
 */
package com.cmcm.gl.engine.c3dengine.api;

import android.view.SurfaceView;

import com.cmcm.gl.engine.Engine;
import com.cmcm.gl.engine.c3dengine.core.CanvasInfo;
import com.cmcm.gl.engine.c3dengine.tween.Tween;

import javax.microedition.khronos.opengles.GL10;

public class OEngine extends CEngine{
	public static final String TAG = "OEngine";
	private final Engine mEngine;
	
	@Override
	public void destroy() {
		Tween.destroy(this);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		CanvasInfo.size(width, height);
	}
	
	public OEngine(Engine engine) {
		super(engine.getContext());
		mEngine = engine;
	}
	
	@Override
	public SurfaceView getGLConentView() {
		return mEngine.getRenderView();
	}
	
	@Override
	public void requestRender() {
		// Redraws go through the wrapped Engine's view root rather than a GLSurfaceView.
		mEngine.getGlViewRootImpl().invalidate();
	}
}
