package com.cmcm.gl.engine.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

/**
 * The surface the engine renders into. Its GL thread calls the Renderer; a frame can be drawn only
 * while a surface exists and the thread is not paused (isEnableToDraw).
 */
public class GLEngineSurfaceView extends GLSurfaceView {

    private boolean mHasSurface;
    private boolean mPaused;

    public GLEngineSurfaceView(Context context) {
        super(context);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHasSurface = true;
        super.surfaceCreated(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHasSurface = false;
        super.surfaceDestroyed(holder);
    }

    @Override
    public void onPause() {
        mPaused = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        mPaused = false;
        super.onResume();
    }

    /**
     * False while no frame would be drawn, so that the UI thread must not wait for one.
     */
    public boolean isEnableToDraw() {
        return mHasSurface && !mPaused;
    }
}
