package com.cmcm.gl.engine.vos;

/**
 * A task run by CRenderMessager after a number of render steps.
 */
public abstract class RenderRunnable implements Runnable {
    /**
     * Steps left; each render step takes one off, and the task fires once it drops below 1.
     */
    public int frame;
    /**
     * Thread that runs the task: 0 the UI thread, 1 the GL thread (inline), 2 the external thread.
     */
    public int type;
    /**
     * Requests a render when posted and on every step while waiting, so the countdown also runs
     * under render-when-dirty.
     */
    public boolean autoInvalidate;
}
