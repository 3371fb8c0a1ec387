/*
 * A SurfaceView for OpenGL ES 2 that hosts the Engine's GLView tree: it forwards touch events to
 * the root view, tracks whether its surface exists, and keeps the engine root's window token in
 * step with its own attachment. Its onResume and onPause only log, so the parent's pause path is
 * reached only through releaseEGL.
 */
package com.cmcm.gl.engine.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.cmcm.gl.engine.Engine;
import com.cmcm.gl.util.Debug;
import com.cmcm.gl.view.GLView;

public class GLRenderView extends GLEngineSurfaceView {
    Engine mEngine;

    private boolean mHasSurface;

    public GLRenderView(Context context, Engine engine, boolean translucent) {
        super(context);
        mHasSurface = false;
        setEGLContextClientVersion(2);
        if (translucent) {
            // Translucent mode asks for 8 bits per colour and alpha with a 16-bit depth and 8-bit
            // stencil buffer; the opaque mode uses RGB 565 with no alpha.
            setEGLConfigChooser(8, 8, 8, 8, 16, 8);
            getHolder().setFormat(PixelFormat.TRANSLUCENT);
        } else {
            setEGLConfigChooser(5, 6, 5, 0, 16, 8);
            getHolder().setFormat(PixelFormat.RGB_565);
        }
        setPreserveEGLContextOnPause(true);
        mEngine = engine;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        // Returns false when the engine has no root view.
        GLView view = mEngine.getGlViewRootImpl().getView();
        if (view != null) {
            result = view.dispatchTouchEvent(event);
        }
        return result;
    }

    @Override
    public void onResume() {
        Debug.log("GLRenderView", "onResume");
    }

    @Override
    public void onPause() {
        Debug.log("GLRenderView", "onPause");
    }

    public void releaseEGL() {
        // Context preservation is turned off before the parent's onPause, so that pause may
        // release the EGL context.
        setPreserveEGLContextOnPause(false);
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Debug.log("GLRenderView", "surfaceCreated:" + holder);
        mHasSurface = true;
        super.surfaceCreated(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHasSurface = false;
        Debug.log("GLRenderView", "surfaceDestroyed:" + holder);
        super.surfaceDestroyed(holder);
    }

    public boolean hasSurface() {
        return mHasSurface;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The token is stored before setView so it is in place when the content view is set again.
        // The root is detached first so the content is re-attached under the current token.
        mEngine.getGlViewRootImpl().getAttachInfo().mWindowToken = getWindowToken();
        if (mEngine.getContentView() != null) {
            mEngine.getGlViewRootImpl().dispatchDetachedFromWindow();
            mEngine.getGlViewRootImpl().setView(mEngine.getContentView(), null, null);
        }

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mEngine.getGlViewRootImpl().getAttachInfo().mWindowToken = null;
    }

}
