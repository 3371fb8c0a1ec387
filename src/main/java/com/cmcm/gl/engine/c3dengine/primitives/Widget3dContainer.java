/*
 * Base for 3D widget containers whose setup must run on the GL thread: onReady posts a task there
 * that calls the subclass's onCreate between two GL error checks. The view lifecycle callbacks are
 * empty no-ops for subclasses to override.
 */
package com.cmcm.gl.engine.c3dengine.primitives;

import com.cmcm.gl.engine.c3dengine.api.CEngine;
import com.cmcm.gl.engine.shader.utils.ShaderUtils;
import com.cmcm.gl.widget.GLObject3dView;

public abstract class Widget3dContainer extends Object3dContainer implements GLObject3dView.IObject3dView {

    private String TAG = "Widget3dContainer";

    /**
     * Returns at once; onCreate runs later on the GL thread, so a subclass's GL setup belongs in
     * onCreate.
     */
    protected void onReady() {
        CEngine.getRenderMessager().postGLThreadRunnable(new Runnable() {
            @Override
            public void run() {
                ShaderUtils.debugCheckGlError(TAG);
                onCreate();
                ShaderUtils.debugCheckGlError(TAG);
            }
        });
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onDetachedFromWindow() {
    }

    @Override
    public void onAttachedToWindow() {
    }

    @Override
    public void onPageBeginMoving() {
    }

    @Override
    public void onPageEndMoving() {
    }

    @Override
    public void onRemove() {
    }

    @Override
    public void onPageChange() {
    }

    protected abstract void onCreate();

}
