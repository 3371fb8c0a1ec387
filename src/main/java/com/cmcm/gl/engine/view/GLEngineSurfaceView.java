package com.cmcm.gl.engine.view;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * The surface the engine renders into. Its GL thread calls the Renderer; a frame can be drawn only
 * while a surface exists and the thread is not paused (isEnableToDraw).
 */
public abstract class GLEngineSurfaceView extends GLSurfaceView {

    private boolean mPaused;

    public GLEngineSurfaceView(Context context) {
        super(context);
    }

    /**
     * True between surfaceCreated and surfaceDestroyed.
     */
    public abstract boolean hasSurface();

    @Override
    public void onPause() {
        mPaused = true;
        super.onPause();
    }

    /**
     * False while no frame would be drawn, so that the UI thread must not wait for one.
     */
    public boolean isEnableToDraw() {
        return hasSurface() && !mPaused;
    }
}
